/*
 * Subclass of OrderFragment that sends each overridden call to the right thread and wires up views
 * and helper objects. The UI-facing methods (closeBand, handleException, updateDishListView,
 * updateGeneralInfo, updateMenuListView) post the superclass call to a Handler on the main looper.
 * getDishList and getMainMenu instead run the superclass call through BackgroundExecutor. onCreate
 * fills the injected fields through init_ while this fragment's own notifier is installed.
 * onCreateView stores the root view, and onViewCreated fires onViewChanged, which looks up the
 * views and then calls init().
 */
package com.jalralor.snacks.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.jalralor.snacks.R;
import com.jalralor.snacks.adapter.DishListAdapter_;
import com.jalralor.snacks.entity.DishInfo;
import com.jalralor.snacks.entity.Menu;
import com.jalralor.snacks.manager.DishManager_;
import com.jalralor.snacks.manager.GeneralInfoManager_;
import com.jalralor.snacks.manager.PlaceOrderManager_;
import com.jalralor.snacks.pref.LocalInfoPref_;

import java.io.IOException;
import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class OrderFragment_ extends OrderFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Each call returns a new builder whose argument bundle starts empty.
     */
    public static FragmentBuilder_ builder()
    {
        return new FragmentBuilder_();
    }

    public void closeBand()
    {
        // Posting makes the superclass call asynchronous even when the caller is already on the
        // main thread, so it runs after the current UI work finishes.
        handler_.post(new Runnable() {

            public void run()
            {
                OrderFragment_.super.closeBand();
            }
        });
    }

    public void getDishList(final long cateid, final int start)
    {
        // Returns at once; the superclass load runs on a background thread, so the caller never
        // sees its exceptions directly.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            public void execute()
            {
                try
                {
                    OrderFragment_.super.getDishList(cateid, start);
                }
                catch (Throwable throwable)
                {
                    // A failure in the background load is handed to the process-wide uncaught
                    // handler rather than being dropped silently.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }
        });
    }

    public void getMainMenu()
    {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            public void execute()
            {
                try
                {
                    OrderFragment_.super.getMainMenu();
                }
                catch (Throwable throwable)
                {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }
        });
    }

    public void handleException(final IOException e)
    {
        handler_.post(new Runnable() {

            public void run()
            {
                OrderFragment_.super.handleException(e);
            }
        });
    }

    public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle)
    {
        // The superclass may supply its own view; fragment_main is inflated only when it returns
        // null, with attachToRoot false so the container adds it itself.
        contentView_ = super.onCreateView(layoutinflater, viewgroup, bundle);
        if (contentView_ == null)
            contentView_ = layoutinflater.inflate(R.layout.fragment_main, viewgroup, false);
        return contentView_;
    }

    public void onCreate(Bundle bundle)
    {
        // The swap makes registerOnViewChangedListener inside init_ register on
        // onViewChangedNotifier_; the previous notifier is restored afterwards. init_ runs before
        // super.onCreate so the injected fields are already set there.
        org.androidannotations.api.view.OnViewChangedNotifier onviewchangednotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(bundle);
        super.onCreate(bundle);
        OnViewChangedNotifier.replaceNotifier(onviewchangednotifier);
    }

    public void onViewChanged(HasViews hasviews)
    {
        // These lookups go through findViewById below, which searches only contentView_. init() is
        // called last so it sees the bound views.
        fragmentMainFrameLayout = (FrameLayout)hasviews.findViewById(R.id.fragment_main_FrameLayout);
        closedBandView = hasviews.findViewById(R.id.closedBandView);
        mListView = (ListView)hasviews.findViewById(R.id.list);
        init();
    }

    public void onViewCreated(View view, Bundle bundle)
    {
        super.onViewCreated(view, bundle);
        // Fires onViewChanged only after the superclass has handled the new view.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public void updateDishListView(final List<DishInfo> dishList)
    {
        handler_.post(new Runnable() {

            public void run()
            {
                OrderFragment_.super.updateDishListView(dishList);
            }
        });
    }

    public void updateGeneralInfo()
    {
        handler_.post(new Runnable() {

            public void run()
            {
                OrderFragment_.super.updateGeneralInfo();
            }
        });
    }

    public void updateMenuListView(final List<Menu> menuList)
    {
        handler_.post(new Runnable() {

            public void run()
            {
                OrderFragment_.super.updateMenuListView(menuList);
            }
        });
    }

    /**
     * Returns null before onCreateView has stored a view.
     */
    public View findViewById(int i)
    {
        View view;
        if (contentView_ == null)
            view = null;
        else
            view = contentView_.findViewById(i);
        return view;
    }

    private Handler handler_;
    private View contentView_;
    /**
     * Holds the listener registered in init_; it is notified once per onViewCreated.
     */
    private final org.androidannotations.api.view.OnViewChangedNotifier onViewChangedNotifier_ = new org.androidannotations.api.view.OnViewChangedNotifier();

    public OrderFragment_()
    {
        // Bound to the main looper, so posted work runs on the UI thread whatever thread posts it.
        handler_ = new Handler(Looper.getMainLooper());
    }

    /**
     * Needs an attached activity, because getActivity() supplies the context for the preferences,
     * the inflater service and each manager.
     */
    private void init_(Bundle bundle)
    {
        mPref = new LocalInfoPref_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mLayoutInflator = (LayoutInflater)getActivity().getSystemService("layout_inflater");
        mAdapter = DishListAdapter_.getInstance_(getActivity());
        mPlaceOrderManager = PlaceOrderManager_.getInstance_(getActivity());
        mGeneralInfoManager = GeneralInfoManager_.getInstance_(getActivity());
        mDishManager = DishManager_.getInstance_(getActivity());
    }

    public static class FragmentBuilder_
    {

        /**
         * Each call makes a new fragment and passes it args_, which nothing in this builder fills.
         */
        public OrderFragment build()
        {
            OrderFragment_ orderfragment_ = new OrderFragment_();
            orderfragment_.setArguments(args_);
            return orderfragment_;
        }

        private Bundle args_;

        private FragmentBuilder_()
        {
            args_ = new Bundle();
        }
    }

}
