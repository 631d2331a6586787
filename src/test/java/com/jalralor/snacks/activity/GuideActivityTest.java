/*
 * Drives a first launch end to end: the splash is skipped, the three-page guide is paged to its
 * end, a city is picked from the server's list, and the home for that city is checked. Each screen
 * is reached through Backend.nextActivity after a click, so the steps have to run in this order.
 * The preferences and the CityManager singleton are read back to confirm what each pick stored.
 * FreshProcess.reset runs once before the class and again after the test.
 */
package com.jalralor.snacks.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.jalralor.snacks.Backend;
import com.jalralor.snacks.FreshProcess;
import com.jalralor.snacks.R;
import com.jalralor.snacks.fragment.ChooseCityFragment;
import com.jalralor.snacks.fragment.HomeFragment_;
import com.jalralor.snacks.manager.CityManager_;
import com.jalralor.snacks.pref.LocalInfoPref_;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** First run: splash, the guide, the city list, and the home of the city picked. */
@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {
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

    @Test
    public void guideThenCityThenHome() throws Exception {
        WelcomeActivity_ welcome = Robolectric.buildActivity(WelcomeActivity_.class).setup().get();
        // The skip control is clicked only after add_image becomes visible; the waitFor result is
        // asserted so that a stalled splash fails here rather than at the cast below.
        assertTrue(Backend.waitFor(() -> welcome.findViewById(R.id.add_image).getVisibility() == View.VISIBLE, 10000));
        welcome.findViewById(R.id.skip_textView).performClick();
        Backend.idle(200);

        // three guide pages; the start button only on the last
        GuideActivity_ guide = (GuideActivity_) Backend.nextActivity();
        ViewPager pages = guide.findViewById(R.id.viewPager);
        View start = guide.findViewById(R.id.startButton);
        assertEquals(3, pages.getAdapter().getCount());
        assertEquals(View.GONE, start.getVisibility());
        // Jumping straight to index 2, the last of the 3 pages, is what makes start visible; the
        // assertion before it checks it was hidden on page 0.
        pages.setCurrentItem(2);
        assertEquals(View.VISIBLE, start.getVisibility());
        start.performClick();
        // One click on start has to both record guideShown in the preferences and finish the
        // guide.
        assertTrue(new LocalInfoPref_(app).guideShown().get());
        assertTrue(guide.isFinishing());

        // the stand-in's cities
        FragmentActivity cityScreen = (FragmentActivity) Backend.nextActivity();
        ChooseCityFragment choose = (ChooseCityFragment) cityScreen.getSupportFragmentManager().getFragments().get(0);
        assertEquals("选择城市", cityScreen.getTitle().toString());
        // The adapter is filled from the server after the screen opens, so the count of 3 is
        // awaited before any item is read.
        assertTrue(Backend.waitFor(() -> choose.mAdapter.getCount() == 3, 10000));
        List<String> names = new ArrayList<>();
        for (int i = 0; i < choose.mAdapter.getCount(); i++) {
            names.add(choose.mAdapter.getItem(i).cityName);
        }
        assertEquals("[北京, 上海, 杭州]", names.toString());

        // 北京 (delivery) is kept and leads to the delivery home
        ListView list = cityScreen.findViewById(R.id.list);
        // ListView positions count header rows, so the adapter index of 北京 (0 here) is offset by
        // getHeaderViewsCount; with one header the click lands on position 1.
        list.performItemClick(null, list.getHeaderViewsCount() + names.indexOf("北京"), 0);
        Activity home = null;
        // Polls up to 50 times with 100 ms idles, about 5 seconds, until the city pick has started
        // the next activity.
        for (int i = 0; i < 50 && home == null; i++) {
            Backend.idle(100);
            home = Backend.nextActivity();
        }
        assertTrue(String.valueOf(home), home instanceof HomeActivity_);
        assertTrue(cityScreen.isFinishing());
        // 北京 is expected to be stored as city id 1 in the preferences, and CityManager then
        // reports it as the current city.
        assertEquals(1L, new LocalInfoPref_(app).cityId().get().longValue());
        assertEquals("北京", CityManager_.getInstance_(app).getCurrentCityName());
        Fragment content = ((HomeActivity_) home).getSupportFragmentManager().findFragmentById(R.id.frag_container);
        assertTrue(String.valueOf(content), content instanceof HomeFragment_);
    }
}
