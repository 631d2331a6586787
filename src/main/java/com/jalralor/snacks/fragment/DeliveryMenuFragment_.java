/*
 * Subclass of DeliveryMenuFragment that does the wiring the base class relies on. During onCreate
 * it fills the base fields with preferences, an inflater and manager singletons, reads the
 * shouldNotShowPrompt argument and registers itself to bind view fields. After onViewCreated the
 * notifier calls onViewChanged, which looks up each view by id and then calls the base init().
 * Data-loading overrides run the base method on a BackgroundExecutor thread, and view-updating
 * overrides post the base method to the main looper, so loading happens off the UI thread while
 * its results reach the views on it. Instances are created through builder(), which stores
 * arguments in a Bundle.
 */
package com.jalralor.snacks.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.services.core.LatLonPoint;
import com.jalralor.libs.view.list.PinListView;
import com.jalralor.snacks.R;
import com.jalralor.snacks.adapter.DishListAdapter_;
import com.jalralor.snacks.entity.AdInfo;
import com.jalralor.snacks.entity.DishInfo;
import com.jalralor.snacks.entity.OpenTimeInfo;
import com.jalralor.snacks.manager.AddressManager_;
import com.jalralor.snacks.manager.DishManager_;
import com.jalralor.snacks.manager.GeneralInfoManager_;
import com.jalralor.snacks.manager.PlaceOrderManager_;
import com.jalralor.snacks.pref.LocalInfoPref_;

import java.io.IOException;
import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DeliveryMenuFragment_ extends DeliveryMenuFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Bundle key shared by the builder, which writes it, and injectFragmentArguments_, which reads
     * it.
     */
    public final static String SHOULD_NOT_SHOW_PROMPT_ARG = "shouldNotShowPrompt";
    /**
     * Root view returned by onCreateView; findViewById searches only inside it, so lookups work
     * only between onCreateView and onDestroyView.
     */
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so every Runnable posted through it runs on the UI thread,
     * whichever thread posts it.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this fragment's notifier while init_ runs, so the registration inside init_
        // lands on it; the previous notifier is restored afterwards so that other components still
        // register with their own.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so the injected fields and the argument are already set when
        // the base onCreate executes.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Before onCreateView or after onDestroyView there is no view to search, so lookups yield
        // null instead of throwing.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view from the base class takes precedence; the frag_delivery_menu layout is inflated
        // only when the base returns null.
        this.contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            contentView_ = inflater.inflate(R.layout.frag_delivery_menu, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Cleared before the base call so later lookups return null rather than views from the
        // discarded hierarchy.
        contentView_ = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        // Needs an attached activity, since every instance assigned here is built from
        // getActivity().
        mPref = new LocalInfoPref_(getActivity());
        // Registers with whichever notifier is current, which onCreate has set to
        // onViewChangedNotifier_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        mLayoutInflator = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        mAddressManager = AddressManager_.getInstance_(getActivity());
        mAdapter = DishListAdapter_.getInstance_(getActivity());
        mPlaceOrderManager = PlaceOrderManager_.getInstance_(getActivity());
        mDishManager = DishManager_.getInstance_(getActivity());
        mGeneralInfoManager = GeneralInfoManager_.getInstance_(getActivity());
        // Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // called.
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged, so the view fields are bound and init() runs only after the base
        // onViewCreated has completed.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static DeliveryMenuFragment_ .FragmentBuilder_ builder() {
        return new DeliveryMenuFragment_ .FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup goes through findViewById above and so searches contentView_; an id missing
        // from the layout leaves its field null.
        catImageView = ((ImageView) hasViews.findViewById(R.id.cat_imageView));
        addressTipView = hasViews.findViewById(R.id.address_tip);
        advertRootView = ((RelativeLayout) hasViews.findViewById(R.id.advertRootView));
        reservetImageView = ((ImageView) hasViews.findViewById(R.id.reservetImageView));
        closedBandView = hasViews.findViewById(R.id.closedBandView);
        mListView = ((PinListView) hasViews.findViewById(R.id.list));
        fragmentMainFrameLayout = ((FrameLayout) hasViews.findViewById(R.id.fragment_main_FrameLayout));
        advertImageView = ((ImageView) hasViews.findViewById(R.id.advertImageView));
        advertTimeTextView = ((TextView) hasViews.findViewById(R.id.advertTimeTextView));
        timeTextView = ((TextView) hasViews.findViewById(R.id.time_textView));
        // Called last, once every view field has been assigned.
        init();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        // With no arguments or no such key, shouldNotShowPrompt keeps its default value.
        if (args!= null) {
            if (args.containsKey(SHOULD_NOT_SHOW_PROMPT_ARG)) {
                shouldNotShowPrompt = args.getBoolean(SHOULD_NOT_SHOW_PROMPT_ARG);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflated before the base call, so these items already exist when the base method runs.
        inflater.inflate(R.menu.snack_main_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only action_show_menu is handled here; any other item goes to the base class, whose
        // result is returned.
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.action_show_menu:
                onMessageMenuItemClicked();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void updateAdList(final List<AdInfo> list) {
        // The base update is deferred to the main thread and this method returns before it runs,
        // so the background tasks below can call it.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                DeliveryMenuFragment_.super.updateAdList(list);
            }
        });
    }

    @Override
    public void startCountDownTimer(final OpenTimeInfo openTimeInfo) {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                DeliveryMenuFragment_.super.startCountDownTimer(openTimeInfo);
            }
        });
    }

    @Override
    public void handleExceptionOfMain(final Exception e) {
        // Exceptions are reported on the main thread as well, so the base handler runs on the UI
        // thread.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                DeliveryMenuFragment_.super.handleExceptionOfMain(e);
            }
        });
    }

    @Override
    public void afterCheck(final boolean isCoverage) {
        // isCoverage is captured as a final parameter and handed to the base method when the
        // posted Runnable runs.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                DeliveryMenuFragment_.super.afterCheck(isCoverage);
            }
        });
    }

    @Override
    public void handleException(final IOException e) {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                DeliveryMenuFragment_.super.handleException(e);
            }
        });
    }

    @Override
    public void updateDishListView(final List<DishInfo> dishList) {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                DeliveryMenuFragment_.super.updateDishListView(dishList);
            }
        });
    }

    @Override
    public void updateMenuListView(final List<com.jalralor.snacks.entity.Menu> menuList) {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                DeliveryMenuFragment_.super.updateMenuListView(menuList);
            }
        });
    }

    @Override
    public void checkAddress(final LatLonPoint mapLocation) {
        // The base check runs on a BackgroundExecutor worker with zero delay, and this method
        // returns at once without waiting for it.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    DeliveryMenuFragment_.super.checkAddress(mapLocation);
                } catch (Throwable e) {
                    // Any Throwable, errors included, is handed to the default uncaught-exception
                    // handler, so failures on the worker thread are reported instead of dropped.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void getAdList() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    DeliveryMenuFragment_.super.getAdList();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * Overload taking a located position; it is dispatched to a worker thread in the same way as
     * the point-based checkAddress above.
     */
    @Override
    public void checkAddress(final AMapLocation mapLocation) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    DeliveryMenuFragment_.super.checkAddress(mapLocation);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void getMainMenulist() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    DeliveryMenuFragment_.super.getMainMenulist();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void updateOpenTimeInfo() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    DeliveryMenuFragment_.super.updateOpenTimeInfo();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void getDishList(final long menuId, final int start) {
        // menuId and start are captured as finals and passed unchanged to the base loader on the
        // worker thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    DeliveryMenuFragment_.super.getDishList(menuId, start);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * Collects arguments in the inherited args Bundle; build() always returns this subclass, so
     * the wiring above applies to the fragment.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, DeliveryMenuFragment>
    {


        @Override
        public DeliveryMenuFragment build() {
            DeliveryMenuFragment_ fragment_ = new DeliveryMenuFragment_();
            // Arguments are attached here, before the fragment is added, so that
            // injectFragmentArguments_ finds them in onCreate.
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Returns this builder so calls can be chained, e.g.
         * builder().shouldNotShowPrompt(true).build().
         */
        public FragmentBuilder_ shouldNotShowPrompt(boolean shouldNotShowPrompt) {
            args.putBoolean(SHOULD_NOT_SHOW_PROMPT_ARG, shouldNotShowPrompt);
            return this;
        }

    }

}
