package com.jalralor.snacks.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.interfaces.IPolygon;
import com.amap.api.maps2d.AMap;
import com.amap.api.services.core.PlatformGeocoder;
import com.jalralor.snacks.Backend;
import com.jalralor.snacks.entity.AddressInfo;
import com.jalralor.snacks.entity.CityInfo;
import com.jalralor.snacks.manager.CityManager;
import com.jalralor.snacks.manager.CityManager_;
import com.jalralor.widget.Widget;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * What the location and address tests share: a device whose location and geocoder answer (the
 * platform's, through Robolectric's shadows), a city to start in, and reading the screens.
 */
public final class Places {
    /** 三里屯 (inside 北京's 三里屯店 coverage) and a point of 北京 outside every coverage. */
    public static final double IN_LAT = 39.933, IN_LNG = 116.455, OUT_LAT = 39.85, OUT_LNG = 116.40;

    private Places() {
    }

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A returning user of the city (the process made fresh by FreshProcess). */
    public static void inCity(long cityId) throws Exception {
        CityManager cities = CityManager_.getInstance_(app());
        for (CityInfo city : cities.getCityList()) {
            if (city.cityId == cityId) {
                cities.saveCurrentCityInfo(city);
            }
        }
    }

    /** The device's GPS has this fix. */
    public static void locateAt(double lat, double lng) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** The platform geocoder answers every look-up (by name or by point) with these places. */
    public static void geocoderKnows(Address... places) {
        shadowOf(PlatformGeocoder.get(app())).setFromLocation(Arrays.asList(places));
    }

    public static Address place(double lat, double lng, String street, String name) {
        Address a = new Address(Locale.CHINA);
        a.setLatitude(lat);
        a.setLongitude(lng);
        a.setLocality("北京市");
        a.setThoroughfare(street);
        a.setFeatureName(name);
        Bundle extras = new Bundle();
        extras.putString("citycode", "010");
        a.setExtras(extras);
        return a;
    }

    public static AddressInfo address(String name, String mobile, long cityId, String text, double lat, double lng) {
        AddressInfo a = new AddressInfo();
        a.name = name;
        a.mobile = mobile;
        // AddressInfo keeps the city id as a string.
        a.cityId = String.valueOf(cityId);
        a.address = text;
        a.geoLat = lat;
        a.geoLng = lng;
        return a;
    }

    public static Fragment content(Activity activity) {
        // The activity must be a FragmentActivity, or the cast fails.
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /** Taps the options menu item with this title (and runs what it posts at once). */
    public static void menu(Activity activity, String title) {
        // Rebuilds the menu first, so items added or changed since it was last made are found.
        activity.invalidateOptionsMenu();
        Menu menu = shadowOf(activity).getOptionsMenu();
        for (int i = 0; menu != null && i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (title.equals(String.valueOf(item.getTitle()))) {
                try {
                    // invoke() is reached by reflection because MenuItem does not declare it. A
                    // missing method fails the test as an AssertionError.
                    item.getClass().getMethod("invoke").invoke(item);
                } catch (ReflectiveOperationException e) {
                    throw new AssertionError(e);
                }
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    /** The text of the last toast (ToastUtils' own view or a plain one), or null. */
    public static String toast() {
        if (ShadowToast.getLatestToast() == null) {
            return null;
        }
        View view = ShadowToast.getLatestToast().getView();
        View text = view == null ? null : view.findViewById(com.jalralor.skel.R.id.ToastTextView);
        // instanceof also covers a toast view without that child.
        return text instanceof TextView ? ((TextView) text).getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    /** The shown text view with this text, or null. */
    public static TextView text(View root, String text) {
        if (root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = text(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static TextView text(Activity activity, String text) {
        return text(activity.getWindow().getDecorView(), text);
    }

    /** The activity the app starts next, once it has started one (within five seconds). */
    public static Activity next() throws Exception {
        Activity[] next = new Activity[1];
        // The array lets the lambda hand back the activity. A timeout leaves it null, and the
        // check below reports it.
        Backend.waitFor(() -> (next[0] = Backend.nextActivity()) != null, 5000);
        if (next[0] == null) {
            throw new AssertionError("no activity started");
        }
        return next[0];
    }

    /** Taps the widget row (or clickable view) holding this view (and runs what it posts at once). */
    public static void tap(View view) {
        // Climbs from the view to the first Widget or view with a click listener. It stops where
        // the parent is no longer a View.
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v instanceof Widget || v.hasOnClickListeners()) {
                v.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("nothing to tap at " + view);
    }

    public static void tap(Activity activity, String text) {
        TextView view = text(activity, text);
        if (view == null) {
            throw new AssertionError("nothing shows " + text);
        }
        tap(view);
    }

    /** The shown text view (or field) with this hint, or null. */
    public static TextView hinted(View root, String hint) {
        // A view without a hint compares as the string "null".
        if (root instanceof TextView && root.isShown() && hint.equals(String.valueOf(((TextView) root).getHint()))) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = hinted(((ViewGroup) root).getChildAt(i), hint);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static TextView hinted(Activity activity, String hint) {
        return hinted(activity.getWindow().getDecorView(), hint);
    }

    /** The message of the last field check that failed (CheckEditView's prompt), or null. */
    public static String prompt() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // A popup already dismissed counts as no prompt.
        return popup == null || !popup.isShowing() ? null : ((TextView) popup.getContentView()
                .findViewById(com.jalralor.libs.view.checkedit.R.id.text)).getText().toString();
    }

    /** A finger dragging the view by dx, dy. */
    public static void drag(View view, int dx, int dy) {
        // Down at the view's centre, ten moves 20 ms apart, and up at 220 ms. With dx 100 the
        // moves go 10, 20 … 100 pixels across.
        long t = SystemClock.uptimeMillis();
        int x = view.getWidth() / 2, y = view.getHeight() / 2;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE,
                    x + dx * i / 10f, y + dy * i / 10f, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    /** The polygons drawn on the map (map2d keeps them inside; found by their interface). */
    public static List<IPolygon> polygons(AMap map) throws Exception {
        List<IPolygon> found = new ArrayList<>();
        // Identity, not equals(), tells objects apart, so equal but distinct objects are each
        // searched and cycles end.
        collect(map, 0, Collections.newSetFromMap(new IdentityHashMap<>()), found);
        return found;
    }

    private static void collect(Object o, int depth, Set<Object> seen, List<IPolygon> out) throws Exception {
        // The walk stops six references deep, so a polygon kept deeper than that is not found.
        if (o == null || depth > 6 || !seen.add(o)) {
            return;
        }
        if (o instanceof IPolygon) {
            out.add((IPolygon) o);
        } else if (o instanceof Collection) {
            // Walks a copy, so a change to the live collection cannot break the loop.
            for (Object e : new ArrayList<>((Collection<?>) o)) {
                collect(e, depth + 1, seen, out);
            }
        } else if (o instanceof Object[]) {
            for (Object e : (Object[]) o) {
                collect(e, depth + 1, seen, out);
            }
        } else {
            // Only fields declared by com.amap classes are followed. The superclass chain ends at
            // the first class outside that package.
            for (Class<?> c = o.getClass(); c != null && c.getName().startsWith("com.amap"); c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    // Static fields are shared by all maps, and primitives cannot hold a polygon.
                    if (!Modifier.isStatic(f.getModifiers()) && !f.getType().isPrimitive()) {
                        f.setAccessible(true);
                        collect(f.get(o), depth + 1, seen, out);
                    }
                }
            }
        }
    }
}
