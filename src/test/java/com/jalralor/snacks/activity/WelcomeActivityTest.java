/*
 * Drives the splash screen against the test backend and follows where it routes by reading, in
 * order, the activities the application was asked to start. One test waits for the start image and
 * its countdown and then taps the image. Another lets the countdown run out, then uses skip under
 * different guide and city settings. The last test points the network base URL at a port where no
 * server is expected. skip and choose are the steps the routing test repeats for each setting.
 */
package com.jalralor.snacks.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.jalralor.libs.network.NetworkConf;
import com.jalralor.snacks.Backend;
import com.jalralor.snacks.FreshProcess;
import com.jalralor.snacks.R;
import com.jalralor.snacks.entity.CityInfo;
import com.jalralor.snacks.fragment.ChooseCityFragment_;
import com.jalralor.snacks.fragment.WebFragment_;
import com.jalralor.snacks.manager.CityManager;
import com.jalralor.snacks.manager.CityManager_;
import com.jalralor.snacks.pref.LocalInfoPref_;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The splash: config, start image with countdown and skip, its web page, and where it routes. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
        FreshProcess.reset();
    }

    @After
    public void fresh() throws Exception {
        FreshProcess.reset();
    }

    /**
     * Pops the next started intent from the application's queue, so each call returns a new
     * intent, or null once the queue is empty.
     */
    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void startImageCountsDownAndItsTapOpensTheStartPage() throws Exception {
        WelcomeActivity_ welcome = Robolectric.buildActivity(WelcomeActivity_.class).setup().get();
        View image = welcome.findViewById(R.id.add_image);
        TextView timer = welcome.findViewById(R.id.timerTextView);
        // The image and the timer show only after the config arrives, hence the wait of up to ten
        // seconds.
        assertTrue(Backend.waitFor(() -> image.getVisibility() == View.VISIBLE, 10000));
        assertEquals(View.VISIBLE, timer.getVisibility());
        // The timer reading 2 s left shows that the countdown is ticking, while no screen has been
        // started yet.
        assertTrue(Backend.waitFor(() -> "跳过2s".equals(timer.getText().toString()), 10000));
        assertNull(next());

        image.performClick();
        Backend.idle(300);
        // first run: the guide, and the start image's page on top of it
        assertEquals(GuideActivity_.class.getName(), next().getComponent().getClassName());
        Intent web = next();
        assertEquals(WebFragment_.class.getName(), web.getStringExtra("fragment_class"));
        // The web fragment's arguments carry the start page URL on the test server.
        assertEquals(Backend.server().url() + "/h5/start",
                web.getBundleExtra("fragment_args").getString("url"));
        assertTrue(welcome.isFinishing());
        // the countdown was stopped: nothing routes a second time
        Backend.idle(2500);
        // 2.5 s is longer than the 2 s the timer still showed, so a countdown that was still
        // running would have routed again by now.
        assertNull(next());
    }

    @Test
    public void countdownAndSkipRouteByGuideAndCity() throws Exception {
        // countdown runs out on a first run: the guide
        WelcomeActivity_ welcome = Robolectric.buildActivity(WelcomeActivity_.class).setup().get();
        // Without a tap, the countdown finishes the splash by itself.
        assertTrue(Backend.waitFor(() -> welcome.isFinishing(), 10000));
        assertEquals(GuideActivity_.class.getName(), next().getComponent().getClassName());

        // guide seen, no city: the city list
        new LocalInfoPref_(app).guideShown().put(true);
        // With the guide marked as seen and no city chosen, skipping opens the city chooser
        // fragment.
        assertEquals(ChooseCityFragment_.class.getName(), skip().getStringExtra("fragment_class"));

        // a delivery city: home with the ad; a city without delivery: home type 3
        choose(1);
        // City 1 delivers: home is started with type 2 and the ad flag set.
        Intent home = skip();
        assertEquals(HomeActivity_.class.getName(), home.getComponent().getClassName());
        assertEquals(2, home.getIntExtra("type", 0));
        assertTrue(home.getBooleanExtra("shouldShowAd", false));
        // City 2 has no delivery, so home gets type 3 and no ad.
        choose(2);
        home = skip();
        assertEquals(3, home.getIntExtra("type", 0));
        assertFalse(home.getBooleanExtra("shouldShowAd", false));
    }

    @Test
    public void unreachableServerRoutesAtOnce() throws Exception {
        // Nothing is expected to listen on port 1 of localhost, so the config request fails.
        NetworkConf.setBaseUrl("http://127.0.0.1:1");
        WelcomeActivity_ welcome = Robolectric.buildActivity(WelcomeActivity_.class).setup().get();
        assertTrue(Backend.waitFor(() -> welcome.isFinishing(), 10000));
        assertEquals(GuideActivity_.class.getName(), next().getComponent().getClassName());
        // Without a config, the image and the timer stay hidden.
        assertEquals(View.GONE, welcome.findViewById(R.id.add_image).getVisibility());
        assertEquals(View.GONE, welcome.findViewById(R.id.timerTextView).getVisibility());
    }

    /** Opens the splash, skips it once the config is in, and returns where it went. */
    private Intent skip() throws Exception {
        // Builds a new splash each time, so every call sees the current preferences.
        WelcomeActivity_ welcome = Robolectric.buildActivity(WelcomeActivity_.class).setup().get();
        View image = welcome.findViewById(R.id.add_image);
        // The image appearing marks the config as loaded, which is when skip is tapped.
        assertTrue(Backend.waitFor(() -> image.getVisibility() == View.VISIBLE, 10000));
        welcome.findViewById(R.id.skip_textView).performClick();
        Backend.idle(200);
        // Skip routes at once: the splash is finishing and has started exactly one next screen.
        assertTrue(welcome.isFinishing());
        Intent intent = next();
        assertNotNull(intent);
        return intent;
    }

    private void choose(long cityId) throws Exception {
        CityManager cities = CityManager_.getInstance_(app);
        // Saves the city with this id from the cached city list; an id that is not in the list
        // saves nothing and leaves the earlier city in place.
        for (CityInfo city : cities.getCityList()) {
            if (city.cityId == cityId) {
                cities.saveCurrentCityInfo(city);
            }
        }
    }
}
