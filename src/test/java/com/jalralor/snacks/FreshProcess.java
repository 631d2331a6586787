package com.jalralor.snacks;

import com.jalralor.libs.amap.AMapLocationHelper;

import java.lang.reflect.Field;
import java.util.List;

/**
 * Robolectric keeps one class loader for all test classes of a JVM, so the app's process-wide
 * statics (AA singleton managers bound to an earlier test's Application and its preferences, the
 * database helper, the location helper, EventBus subscribers, the activity stack) outlive the test
 * that made them. {@link #reset()}, called from {@code @BeforeClass} and {@code @After} (both run
 * before the next test's Application is created), gives the next test a freshly started process.
 */
public final class FreshProcess {
    /**
     * Each name is an AA class with a trailing "_" holding instance_. A manager missing here keeps
     * an earlier test's Application.
     */
    private static final String[] SINGLETONS = {"AddressManager", "CategoryManager", "CityManager",
            "CouponManager", "DishManager", "FinanceManager", "GeneralInfoManager", "LocationManager",
            "MenuManager", "MessageManager", "OrderManager", "PlaceOrderManager", "UserManager"};

    private FreshProcess() {
    }

    public static void reset() throws Exception {
        for (String name : SINGLETONS) {
            set(Class.forName("com.jalralor.snacks.manager." + name + "_"), "instance_", null);
        }
        // getInstance(null) is reached only when an instance already exists.
        if (get(AMapLocationHelper.class, "instance") != null) {
            // Stopped before the field is cleared; once cleared, nothing could reach the old
            // helper to stop it.
            AMapLocationHelper.getInstance(null).deactivate();
            set(AMapLocationHelper.class, "instance", null);
        }
        // A location left from an earlier test would satisfy a later wait for getCurrentLocation()
        // at once. With defaultInstance null, EventBus.getDefault() builds a new bus without the
        // old subscribers.
        AMapLocationHelper.sCurrentLocation = null;
        set(Class.forName("com.jalralor.snacks.database.DatabaseHelper"), "sDatabaseHelper", null);
        set(Class.forName("com.jalralor.snacks.manager.PlaceOrderManager$Database"), "sDao", null);
        set(Class.forName("com.jalralor.skel.utils.PrefImpl"), "sAppPref", null);
        set(Class.forName("com.jalralor.snacks.app.SnacksApp"), "sCommonInfo", null);
        set(Class.forName("de.greenrobot.event.EventBus"), "defaultInstance", null);
        ((List<?>) get(Class.forName("com.jalralor.skel.app.BaseActivity$ActivityStackControlUtil"),
                "sActivityStack")).clear();
    }

    private static Object get(Class<?> cls, String field) throws Exception {
        Field f = cls.getDeclaredField(field);
        // The fields are private statics, hence setAccessible and the null receiver.
        f.setAccessible(true);
        return f.get(null);
    }

    private static void set(Class<?> cls, String field, Object value) throws Exception {
        Field f = cls.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }
}
