/*
 * Shows the snack delivery main screen: an ad banner header over a list of menus, and a dish panel
 * that grows out of a tapped menu row and pages in dishes. Data flows from init through getAdList,
 * updateAdList, getMainMenulist and updateMenuListView, with @Background methods doing network
 * calls and @UiThread methods applying the results. The fields mMenuId, mCurrentAnimator and
 * mIsDishMenuOpened are shared state that ties together item taps, page loading, back presses and
 * the panel's close click. Event handlers refresh the order badge, the open-time countdown, the
 * address text and the coverage tip, while the cat and band views animate the open state.
 */
package com.jalralor.snacks.fragment;

import android.annotation.TargetApi;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.services.core.LatLonPoint;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.jalralor.libs.amap.AMapLocationHelper;
import com.jalralor.libs.network.Request;
import com.jalralor.libs.view.list.PinListView;
import com.jalralor.skel.event.NavigationDrawerOpenedEvent;
import com.jalralor.skel.utils.Dimen;
import com.jalralor.skel.utils.FontUtils;
import com.jalralor.skel.utils.ToastUtils;
import com.jalralor.snacks.R;
import com.jalralor.snacks.activity.DishDetailActivity_;
import com.jalralor.snacks.adapter.AdAdapter;
import com.jalralor.snacks.adapter.DishListAdapter;
import com.jalralor.snacks.adapter.ListItemClickHelper;
import com.jalralor.snacks.adapter.MainMenuAdapter;
import com.jalralor.snacks.entity.AdInfo;
import com.jalralor.snacks.entity.DishInfo;
import com.jalralor.snacks.entity.Menu;
import com.jalralor.snacks.entity.OpenTimeInfo;
import com.jalralor.snacks.event.DefaultAddressChangeEvent;
import com.jalralor.snacks.event.GeneralMenuUpdateEvent;
import com.jalralor.snacks.event.LocationChangeEvent;
import com.jalralor.snacks.event.OpenTimeInfoChangedEvent;
import com.jalralor.snacks.event.OrderDishUpdatedEvent;
import com.jalralor.snacks.manager.AddressManager;
import com.jalralor.snacks.manager.DishManager;
import com.jalralor.snacks.manager.GeneralInfoManager;
import com.jalralor.snacks.manager.PlaceOrderManager;
import com.jalralor.snacks.pref.LocalInfoPref_;
import com.jalralor.snacks.utils.ExceptionUtils;
import com.jalralor.snacks.utils.PinTimeUtils;
import com.jalralor.snacks.view.dialog.MyDialog2;
import com.jalralor.utils.ImageLoaderUtils;
import com.jalralor.snacks.utils.ImageUtils;
import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.IOException;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EFragment(R.layout.frag_delivery_menu)
@OptionsMenu(R.menu.snack_main_menu)
public class DeliveryMenuFragment extends PinBaseFragment {

    /**
     * When true, startCountDownTimer skips the closed or not-in-service overlay built by
     * showPromptInfo.
     */
    @FragmentArg
    public boolean shouldNotShowPrompt;

    @Pref
    LocalInfoPref_ mPref;
    /**
     * Main list of menus; it receives the ad header and the MainMenuAdapter.
     */
    @ViewById(R.id.list)
    PinListView mListView;
    String address;
    /**
     * The open or close AnimatorSet of the dish panel while it runs, else null; a new panel
     * animation cancels the one stored here first.
     */
    private Animator mCurrentAnimator;
    /**
     * Length in milliseconds of the dish panel's open and close animations.
     */
    private int mShortAnimationDuration = 500;
    private final int duration = 300;
    /**
     * Id of the menu whose dishes are shown; getDishList drops pages whose first dish belongs to
     * another menu.
     */
    public long mMenuId;
    /**
     * True from the start of the open animation until the close click; it blocks further menu taps
     * and makes a back press close the panel.
     */
    private boolean mIsDishMenuOpened;
    @ViewById
    RelativeLayout advertRootView;
    @ViewById
    ImageView advertImageView;

    @ViewById
    ImageView reservetImageView;

    @ViewById
    TextView advertTimeTextView;
    @Bean
    PlaceOrderManager mPlaceOrderManager;
    @Bean
    DishManager mDishManager;
    @Bean
    GeneralInfoManager mGeneralInfoManager;
    @Bean
    AddressManager mAddressManager;
    /**
     * Adapter of the dish panel, shared by the load-more offset, the add and minus buttons and the
     * detail screen.
     */
    @Bean
    DishListAdapter mAdapter;
    @SystemService
    LayoutInflater mLayoutInflator;
    /**
     * These panel widgets are inflated by init and attached to fragmentMainFrameLayout only when a
     * menu row is tapped.
     */
    PinListView mDishListView;
    CirclePageIndicator mCirclePageIndicator;
    ViewPager mViewPager;
    /**
     * Count badge in the action view; it stays null until onCreateOptionsMenu runs, and both
     * updateDishCountActionBar and add read it.
     */
    TextView mDishCountTextView;

    View mBannerView;
    @ViewById(R.id.cat_imageView)
    ImageView catImageView;
    @ViewById(R.id.time_textView)
    TextView timeTextView;
    @ViewById(R.id.closedBandView)
    View closedBandView;
    @ViewById(R.id.fragment_main_FrameLayout)
    FrameLayout fragmentMainFrameLayout;
    LinearLayout mDishListLinearLayout;
    View headView;
    TextView mDishListTextView;
    ImageView mDishListImageView;
    /**
     * Footer shown after the last page of dishes; built lazily by getEndView and reused.
     */
    ImageView endview;
    @ViewById(R.id.address_tip)
    View addressTipView;
    private CountDownTimer mCountDownTimer;
    private AdAdapter mAdAdapter;
    /**
     * Address text in the action view, assigned in onCreateOptionsMenu, so the event handlers that
     * may run earlier check it for null.
     */
    TextView mAddressTextView;

    /**
     * Toggles the remaining-time text on cat taps; showing it schedules a hide after 3000 ms, and
     * that pending hide still runs if the text is toggled off and on in the meantime.
     */
    void sayTime() {
        if (timeTextView.getVisibility() == View.VISIBLE) {
            timeTextView.setVisibility(View.GONE);
        } else {
            timeTextView.setVisibility(View.VISIBLE);
            timeTextView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    timeTextView.setVisibility(View.GONE);
                }
            }, 3000);
        }

    }

    /**
     * Runs once the layout views are bound. It builds the ad header and the dish panel off-screen,
     * wires load-more and the row buttons, then starts two loading chains: ads followed by menus,
     * and open-time info.
     */
    @AfterViews
    public void init() {
        getActionBar().setBackgroundDrawable(new ColorDrawable(this.getResources().getColor(R.color.actionbar_main_bg_color)));
        headView = mLayoutInflator.inflate(R.layout.ad_view, null);
        mBannerView = headView.findViewById(R.id.adView);
        mViewPager = (ViewPager) headView.findViewById(R.id.viewPager);
        mCirclePageIndicator = (CirclePageIndicator) headView.findViewById(R.id.indicator);
        mDishListLinearLayout = (LinearLayout) mLayoutInflator.inflate(R.layout.view_expent_dish, null);
        mDishListImageView = (ImageView) mDishListLinearLayout.findViewById(R.id.dish_list_ImageView);
        mDishListTextView = (TextView) mDishListLinearLayout.findViewById(R.id.dish_list_TextView);
        mDishListView = (PinListView) mDishListLinearLayout.findViewById(R.id.dish_list_MultiStateListView);
        mDishListView.setVerticalScrollBarEnabled(false);

        // Load-more uses the current dish count as the offset, so after 10 dishes the next request
        // starts at 10.
        mDishListView.setOnLoadMoreListener(new PinListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                beforeGetDishList(mMenuId, mAdapter.getCount());
            }
        });
        catImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sayTime();
            }
        });
        // getAdList ends by calling getMainMenulist, so the menu list is requested only after the
        // ad request has succeeded.
        getAdList();
        getMainMenu();
        mDishListView.setAdapter(mAdapter);
        mAdapter.setListItemClickHelp(new ListItemClickHelper() {
            @Override
            public void onClick(int position, DishInfo dish, int which) {
                // which is the id of the tapped view in the row. The add button goes through the
                // limit check, minus removes the dish from the adapter directly, and the image
                // opens the detail screen with the adapter's passedTime.
                switch (which) {
                    case R.id.item_dish_add_Button:
                        addDish(position, dish);
                        break;
                    case R.id.item_dish_minus_Button:
                        mAdapter.deleteDish(dish.dishId);
                        break;
                    case R.id.item_dish_ImageView:
                        DishDetailActivity_.intent(getActivity()).dishInfo(mAdapter.getItem(position)).passtime(mAdapter.passedTime).start();
                        break;
                }
            }
        });
    }

    /**
     * Refuses to add past a dish's limit: with limitNum 2 and 2 already ordered, 2 + 1 > 2, so the
     * tip dialog shows and nothing is added. A dish without a limitRule is always added.
     */
    private void addDish(int position, DishInfo dish) {
        if (dish.limitRule != null && mPlaceOrderManager.getDishCount(dish.dishId) + 1 > dish.limitRule.limitNum) {
            String tip = DishInfo.getTip(dish);
            // The dialog's confirm button only dismisses it; cancel does nothing.
            final MyDialog2 dialog2 = new MyDialog2(getActivity(), tip, "确定");
            dialog2.setClicklistener(new MyDialog2.ClickListenerInterface() {

                @Override
                public void doConfirm() {
                    dialog2.dismiss();
                }

                @Override
                public void doCancel() {
                }
            });
            dialog2.show();

            return;
        }
        mAdapter.addDish(dish.dishId);
        // position is an adapter position; subtracting the first visible position gives the row's
        // child index. For example, position 7 with 5 first visible is child 2, whose image then
        // flies to the badge.
        add(mDishListView.getChildAt(position - mDishListView.getFirstVisiblePosition()));
    }

    /**
     * Closes the dish panel by clicking its header image, which runs the close listener set in
     * animatorDishListView; returns whether a close was started.
     */
    private boolean closeDishMenu() {
        boolean closeDishmenu = false;
        if (mIsDishMenuOpened) {
            mDishListImageView.performClick();
            closeDishmenu = true;
        }
        return closeDishmenu;
    }

    /**
     * A true result tells the host that the back press was used to close the dish panel.
     */
    @Override
    public boolean onBackPressed() {
        return closeDishMenu();
    }

    /**
     * Opening the navigation drawer closes the dish panel first.
     */
    public void onEventMainThread(NavigationDrawerOpenedEvent event) {
        closeDishMenu();
    }

    /**
     * Rebuilds the menu list from the menus held by the general info manager.
     */
    public void onEventMainThread(GeneralMenuUpdateEvent event) {
        Log.d("result", "general menu update event " + mGeneralInfoManager.getMenuList());
        updateMenuListView(mGeneralInfoManager.getMenuList());
    }

    /**
     * Any change to the ordered dishes refreshes the badge count.
     */
    public void onEventMainThread(OrderDishUpdatedEvent event) {
        updateDishCountActionBar();
    }

    /**
     * Starts with open-time info; the menu list itself is loaded at the end of the ad chain.
     */
    protected void getMainMenu() {
        updateOpenTimeInfo();
    }

    /**
     * Fetches menus on a background thread and hands them to updateMenuListView. Any failure
     * closes the loading dialog and shows the list's error view, whose retry restarts from
     * getAdList.
     */
    @Background
    protected void getMainMenulist() {
        try {
            List<Menu> menuList = mGeneralInfoManager.getMenuFromNet();
            updateMenuListView(menuList);
        } catch (Exception e) {
            dismissLoadingDialog();
            handleExceptionOfMain(e);
        }
    }

    /**
     * Uses the saved default address and checks its coverage when a default point exists.
     * Otherwise it asks AddressManager to resolve the current location into the address text. It
     * needs mAddressTextView from onCreateOptionsMenu.
     */
    private void updateLocation() {
        if (mAddressManager.getDefaultPoint() != null) {
            mAddressTextView.setText(mAddressManager.getDefaultAddress());
            checkAddress(mAddressManager.getDefaultPoint());
        } else {
            mAddressManager.searchAddress((AMapLocation) AMapLocationHelper.getCurrentLocation(), mAddressTextView);
        }
    }

    /**
     * Runs on the main thread. It also refreshes the address and coverage, so that part runs on
     * every menu update, even when menuList is null.
     */
    @UiThread
    protected void updateMenuListView(final List<Menu> menuList) {
        dismissLoadingDialog();
        updateLocation();
        if (menuList != null) {

            MainMenuAdapter adapter = new MainMenuAdapter(menuList);
            if (mListView != null) {
                mListView.setAdapter(adapter);
                mListView.onNoData();
                mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(final AdapterView<?> parent, final View view, int position, long id) {
                        // Taps are ignored while a dish panel is open and on the ad header row.
                        // With a header present, position counts it, so row 3 maps to menu index
                        // 2.
                        if (!mIsDishMenuOpened && !(position == 0 && mListView.getHeaderViewsCount() != 0)) {
                            position -= mListView.getHeaderViewsCount();
                            // Resets the dish list and drops any end footer left by a previous
                            // menu before new pages arrive.
                            mDishListView.tryNewData();
                            mDishListView.removeFooterView(getEndView());
                            final Menu menu = menuList.get(position);
                            mDishListTextView.setText(menu.menuName);
                            // The panel header shows a blurred copy of the menu's image.
                            mDishListImageView.setImageBitmap(ImageUtils.fastblur(ImageLoaderUtils.getBitmap(menu.menuImage), 10));
                            mMenuId = menu.menuId;
                            // The header image and the panel start at half the tapped row's
                            // measured height; animatorDishListView reads that height as
                            // originHeight.
                            mDishListImageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, view.getMeasuredHeight() / 2));
                            mDishListLinearLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, view.getMeasuredHeight() / 2));
                            if (mCurrentAnimator != null) {
                                mCurrentAnimator.cancel();
                            }
                            // The panel is added on top of the list here and removed again when
                            // the close animation ends or is cancelled.
                            fragmentMainFrameLayout.addView(mDishListLinearLayout);
                            animatorDishListView(view);
                        }
                    }
                });
            }
        }
    }

    /**
     * Shows the loading footer, then fetches a page in the background.
     */
    private void beforeGetDishList(long menuId, int start) {
        mDishListView.showLoadingView();
        getDishList(menuId, start);
    }

    /**
     * Loads a page of dishes starting at start. A non-empty page is applied only if its first dish
     * belongs to mMenuId, so a late answer for a menu the user has left is dropped. An empty page
     * is always applied so loading ends. An IOException shows the panel's error view.
     */
    @Background
    protected void getDishList(long menuId, final int start) {
        try {
            List<DishInfo> dishInfoList = mDishManager.getDishList(menuId, start);
            if (dishInfoList.size() > 0) {
                DishInfo dishInfo = dishInfoList.get(0);
                if (dishInfo.menuId == mMenuId) {
                    updateDishListView(dishInfoList);
                }
            } else {
                updateDishListView(dishInfoList);
            }
        } catch (IOException e) {
            handleException(e);
        }
    }

    /**
     * A page of fewer than 10 dishes is taken as the last one: the list stops loading more and
     * shows the end image. A page of 10 or more leaves load-more on.
     */
    @UiThread
    protected void updateDishListView(List<DishInfo> dishList) {
        if (dishList.size() < 10) {
            mDishListView.onNoData();
            mDishListView.addFooterView(getEndView());
        } else {
            mDishListView.onComplete();
        }
        mAdapter.addAll(dishList);
    }

    /**
     * Returns a single lazily built image view, so the footer added after the last page can be
     * removed through the same instance on the next menu tap.
     */
    protected ImageView getEndView() {
        if (endview == null) {
            endview = new ImageView(getActivity());
            endview.setPadding(0, Dimen.dp2pixel(10), 0, Dimen.dp2pixel(10));
            endview.setImageResource(R.drawable.dish_end);
        }
        return endview;
    }

    /**
     * Runs on the main thread; the panel shows its error view with a retry.
     */
    @UiThread
    public void handleException(IOException e) {
        Log.d("result", "e" + e);
        mDishListView.showErrorView();
        mDishListView.setOnErrorViewClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Retry resumes from the number of dishes already loaded for the current menu.
                beforeGetDishList(mMenuId, mAdapter.getCount());
            }
        });
    }

    /**
     * Error view of the menu list; its retry restarts the chain at getAdList, which fetches ads
     * and then menus again.
     */
    @UiThread
    public void handleExceptionOfMain(Exception e) {
        mListView.showErrorView();
        mListView.setOnErrorViewClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getAdList();
            }
        });
    }

    /**
     * Opens the dish panel from the tapped row. The panel slides from the row's top to the
     * container's top while its height grows from half the row height to the list height. The
     * close listener set at the end captures the same bounds and originHeight.
     */
    private void animatorDishListView(final View thumbView) {
        if (mCurrentAnimator != null) {
            mCurrentAnimator.cancel();
        }
        mIsDishMenuOpened = true;

        final Rect startBounds = new Rect();
        final Rect finalBounds = new Rect();
        final Point globalOffset = new Point();

        // Start bounds are the clicked menu item, final bounds the container view,
        // both relative to the container's offset.
        thumbView.getGlobalVisibleRect(startBounds);
        fragmentMainFrameLayout.getGlobalVisibleRect(finalBounds, globalOffset);
        // For example, a row visible from y 600 in a container at y 200 gives a start top of 400,
        // and the container's own top becomes 0.
        startBounds.offset(-globalOffset.x, -globalOffset.y);
        finalBounds.offset(-globalOffset.x, -globalOffset.y);

        mDishListLinearLayout.setVisibility(View.VISIBLE);

        final int originHeight = mDishListLinearLayout.getLayoutParams().height;
        ValueAnimator heightAnimator = ValueAnimator.ofInt(originHeight, mListView.getHeight());
        heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame writes the animated height into the panel's layout params, and
                // setting them requests a new layout.
                int value = (Integer) animation.getAnimatedValue();
                android.view.ViewGroup.LayoutParams params = mDishListLinearLayout.getLayoutParams();
                params.height = value;
                mDishListLinearLayout.setLayoutParams(params);
            }
        });

        // Slide the dish list up to the top while growing it to the list's height.
        AnimatorSet set = new AnimatorSet();
        set.play(ObjectAnimator.ofFloat(mDishListLinearLayout, "y", startBounds.top, finalBounds.top))
                .with(heightAnimator);
        set.setDuration(mShortAnimationDuration);
        set.setInterpolator(new DecelerateInterpolator());
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Clearing at the start empties the previous menu's dishes before the panel
                // reaches full size.
                mAdapter.clear();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // At the end the menu list is hidden behind the full panel and the first page of
                // the menu is requested.
                mListView.setVisibility(View.INVISIBLE);
                mCurrentAnimator = null;
                beforeGetDishList(mMenuId, 0);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // A cancelled open clears the reference but loads nothing and leaves the menu list
                // visible.
                mCurrentAnimator = null;
            }
        });
        set.start();
        mCurrentAnimator = set;

        // Clicking the header image collapses the dish list back into the menu item.
        mDishListImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCurrentAnimator != null) {
                    mCurrentAnimator.cancel();
                }
                mIsDishMenuOpened = false;
                // The height goes from originHeight + container bottom - half the row height back
                // to originHeight. For example, originHeight 150, bottom 1100 and row height 300
                // give a range from 1100 to 150.
                ValueAnimator heightAnimator = ValueAnimator.ofInt(originHeight + finalBounds.bottom - startBounds.height() / 2, originHeight);
                heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int value = (Integer) animation.getAnimatedValue();
                        android.view.ViewGroup.LayoutParams params = mDishListLinearLayout.getLayoutParams();
                        params.height = value;
                        mDishListLinearLayout.setLayoutParams(params);
                    }
                });
                // Two unrelated play calls make the height and y animations run together.
                AnimatorSet set = new AnimatorSet();
                set.play(heightAnimator);
                // The y animator has only an end value, so it starts from the panel's current y
                // and returns it to the row's top.
                set.play(ObjectAnimator.ofFloat(mDishListLinearLayout, "y", startBounds.top));
                set.setDuration(mShortAnimationDuration);
                set.setInterpolator(new DecelerateInterpolator());
                set.addListener(new AnimatorListenerAdapter() {
                    // End and cancel both clear the dishes and detach the panel, so the next tap
                    // can add it again.
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mAdapter.clear();
                        fragmentMainFrameLayout.removeView(mDishListLinearLayout);
                        mCurrentAnimator = null;
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        mAdapter.clear();
                        fragmentMainFrameLayout.removeView(mDishListLinearLayout);
                        mCurrentAnimator = null;
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        // The menu list reappears as soon as the close starts, underneath the
                        // shrinking panel.
                        mListView.setVisibility(View.VISIBLE);
                    }
                });
                set.start();
                mCurrentAnimator = set;
            }
        });
    }

    /**
     * Flies a copy of the tapped row's dish image to the order badge. The copy is added to the
     * window's decor view at its top-left with the image's size, so the translate values below act
     * as window positions.
     */
    @TargetApi(18)
    private void add(View startView) {

        final ImageView imageView = (ImageView) startView.findViewById(R.id.item_dish_ImageView);
        // A copy of the dish image shrinks, fades to half and flies toward the order count.
        final ImageView imageViewAnimation = new ImageView(getActivity());
        FrameLayout.LayoutParams layoutParamsAnimation = new FrameLayout.LayoutParams(imageView.getWidth(), imageView.getHeight());
        imageViewAnimation.setImageDrawable(imageView.getDrawable());
        imageViewAnimation.setLayoutParams(layoutParamsAnimation);
        ((ViewGroup) getActivity().getWindow().getDecorView()).addView(imageViewAnimation);
        ScaleAnimation scaleAnimation = new ScaleAnimation(1, 0.3f, 1, 0.3f);

        AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0.5f);

        int[] endLocal = new int[2];
        mDishCountTextView.getLocationInWindow(endLocal);
        // x goes from 8 px to the badge's window x. y starts at the row's bottom plus 8 plus the
        // panel header's height, and ends at the badge's window y.
        TranslateAnimation moveToViewLocation = new TranslateAnimation(8, endLocal[0], startView.getBottom() + 8 + mDishListImageView.getHeight(), endLocal[1]);
        moveToViewLocation.setInterpolator(new DecelerateInterpolator());

        // false lets each child keep its own interpolator, while the set's duration of 500 ms
        // applies to all three.
        AnimationSet animationSet = new AnimationSet(false);

        animationSet.setDuration(500);

        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(alphaAnimation);
        animationSet.addAnimation(moveToViewLocation);

        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Removal is posted rather than done inside the end callback, so the copy is
                // detached after the animation pass that reports the end.
                imageViewAnimation.post(new Runnable() {
                    @Override
                    public void run() {
                        ((ViewGroup) getActivity().getWindow().getDecorView()).removeView(imageViewAnimation);
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        imageViewAnimation.startAnimation(animationSet);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The analytics page start pairs with onPageEnd in onPause.
        MobclickAgent.onPageStart("订夜宵");
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.dimAmount = 0.0f;
        getActivity().getWindow().setAttributes(lp);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("订夜宵");
        getActivity().getWindow().getAttributes();
    }

    /**
     * Shows a full overlay image when the shop is closed or, if open, not in service; when both
     * flags are true the overlay keeps its current visibility. A tap on the image opens the
     * matching web page only when its URL is not empty.
     */
    private void showPromptInfo(OpenTimeInfo openTimeInfo) {
        FontUtils.applyTo(advertTimeTextView);
        if (!openTimeInfo.ifOpen) {
            advertRootView.setVisibility(View.VISIBLE);
            advertImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageLoaderUtils.displayImage(mGeneralInfoManager.getNotOpenUrl(), advertImageView);
            if (!TextUtils.isEmpty(mGeneralInfoManager.getNotOpenWebUrl()))
                advertImageView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        WebFragment_.builder().url(mGeneralInfoManager.getNotOpenWebUrl()).build().showAsActivity();
                    }
                });
        } else if (!openTimeInfo.ifService) {
            advertRootView.setVisibility(View.VISIBLE);
            advertImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageLoaderUtils.displayImage(mGeneralInfoManager.getNotServiceUrl(), advertImageView);
            if (!TextUtils.isEmpty(mGeneralInfoManager.getNotServiceWebUrl()))
                advertImageView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        WebFragment_.builder().url(mGeneralInfoManager.getNotServiceWebUrl()).build().showAsActivity();
                    }
                });
        }
        // reservetImageView hides the overlay in every case.
        reservetImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                advertRootView.setVisibility(View.GONE);
            }
        });
        // An empty listener makes the overlay clickable, so taps on it are consumed instead of
        // reaching the views underneath.
        advertRootView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });
    }

    /**
     * Shrinks the band's cat_bg_above view to nothing around its centre in 300 ms, then hides the
     * whole closedBandView.
     */
    private void bandAnimClose() {
        View bandView = closedBandView.findViewById(R.id.cat_bg_above);

        ScaleAnimation scaleAnimation = new ScaleAnimation(1, 0f, 1, 0f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(300);
        scaleAnimation.setRepeatCount(0);
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                closedBandView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        bandView.startAnimation(scaleAnimation);
    }

    /**
     * Slides the cat head up into place from one own height below, making it visible at the start.
     * CatOpenAnimationListener starts the three open methods together.
     */
    final void headAnimOpen() {
        TranslateAnimation headAnimDown = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
                1, Animation.RELATIVE_TO_SELF, 0f);
        headAnimDown.setDuration(300);
        headAnimDown.setRepeatCount(0);
        final View view = closedBandView.findViewById(R.id.cat_head);
        headAnimDown.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(headAnimDown);
    }

    /**
     * Slides the head down by its own height and hides it. Only then does it run bandAnimClose, so
     * the band shrinks after the head is gone.
     */
    final void headAnimClose() {
        TranslateAnimation headAnimDown = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
                0, Animation.RELATIVE_TO_SELF, 1f);
        headAnimDown.setDuration(300);
        headAnimDown.setRepeatCount(0);
        final View view = closedBandView.findViewById(R.id.cat_head);
        headAnimDown.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
                bandAnimClose();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(headAnimDown);
    }

    /**
     * Fades the hand in over 300 ms, showing it first.
     */
    final void handAnimOpen() {
        AlphaAnimation handAnimAlpha = new AlphaAnimation(0f, 1f);
        handAnimAlpha.setDuration(300);
        handAnimAlpha.setRepeatCount(0);
        final View view = closedBandView.findViewById(R.id.cat_hand);
        handAnimAlpha.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(handAnimAlpha);
    }

    /**
     * Fades the hand out and hides it at the end.
     */
    final void handAnimClose() {
        AlphaAnimation handAnimAlpha = new AlphaAnimation(1f, 0f);
        handAnimAlpha.setDuration(300);
        handAnimAlpha.setRepeatCount(0);
        final View view = closedBandView.findViewById(R.id.cat_hand);
        handAnimAlpha.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(handAnimAlpha);
    }

    /**
     * Slides the tail down into place from one own height above, showing it at the start.
     */
    final void tailAnimOpen() {
        TranslateAnimation tailAnimDown = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
                -1, Animation.RELATIVE_TO_SELF, 0f);
        tailAnimDown.setDuration(300);
        tailAnimDown.setRepeatCount(0);
        final View view = closedBandView.findViewById(R.id.cat_tail);
        tailAnimDown.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(tailAnimDown);
    }

    /**
     * Slides the tail up by its own height and hides it at the end.
     */
    final void tailAnimClose() {
        TranslateAnimation tailAnimDown = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, -1f);
        tailAnimDown.setDuration(300);
        tailAnimDown.setRepeatCount(0);
        final View view = closedBandView.findViewById(R.id.cat_tail);
        tailAnimDown.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(tailAnimDown);
    }

    /**
     * Cancels any running countdown, so only one timer updates the texts. It ticks every 1000 ms
     * with the tip plus the remaining time. With leftMillisecond 0 or less, the timer is built but
     * not started and the texts keep their last value.
     */
    @UiThread
    protected void startCountDownTimer(final OpenTimeInfo openTimeInfo) {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        mCountDownTimer = new CountDownTimer(openTimeInfo.leftMillisecond, 1000) {
            @Override
            public void onTick(long l) {
                timeTextView.setText(openTimeInfo.tip + PinTimeUtils.getStrOfMinis(l));
                advertTimeTextView.setText(openTimeInfo.tip + PinTimeUtils.getStrOfMinis(l));
            }

            @Override
            public void onFinish() {
            }
        };

        if (openTimeInfo.leftMillisecond > 0) {
            mCountDownTimer.start();
        }

        View view = catImageView;
        view.setVisibility(View.VISIBLE);
        // The open cat image is used when in service, the closed one otherwise.
        if (openTimeInfo.ifService) {
            catImageView.setImageResource(R.drawable.open_cat);
        } else {
            catImageView.setImageResource(R.drawable.close_cat);
        }

        // The time text shows for 3000 ms on each update, just as after a cat tap.
        timeTextView.setVisibility(View.VISIBLE);
        timeTextView.postDelayed(new Runnable() {
            @Override
            public void run() {
                timeTextView.setVisibility(View.GONE);
            }
        }, 3000);
        if (!shouldNotShowPrompt)
            showPromptInfo(openTimeInfo);
    }

    /**
     * Asks the manager to refresh open-time info off the main thread; the fragment reads the
     * result in the OpenTimeInfoChangedEvent handler.
     */
    @Background
    protected void updateOpenTimeInfo() {
        mGeneralInfoManager.updateOpenTimeInfo();
    }

    /**
     * Starts or restarts the countdown with the manager's current open-time info each time it
     * changes.
     */
    public void onEventMainThread(OpenTimeInfoChangedEvent event) {
        startCountDownTimer(mGeneralInfoManager.getOpenTimeInfo());
    }

    @OptionsItem(R.id.action_message)
    void onMessageMenuItemClicked() {
        MenuOrderListFragment_.builder().build().show();
    }

    /**
     * Shows the new formatted address and checks the located point's coverage.
     */
    public void onEventMainThread(LocationChangeEvent event) {
        //update address
        if (mAddressTextView != null) {
            mAddressTextView.setText(event.formatAddress);
        }
        checkAddress(event.mapLocation);
    }


    /**
     * A changed default address replaces the text and rechecks coverage using the default point.
     */
    public void onEventMainThread(DefaultAddressChangeEvent event) {
        //update address
        if (mAddressTextView != null) {
            mAddressTextView.setText(mAddressManager.getDefaultAddress());
        }
        checkAddress(mAddressManager.getDefaultPoint());
    }

    /**
     * Both overloads ask AddressManager off the main thread whether the point is covered. On
     * IOException the tip is left unchanged and the error is passed to ExceptionUtils.
     */
    @Background
    public void checkAddress(AMapLocation mapLocation) {

        try {
            final boolean isCoverage = mAddressManager.isCoverage(mapLocation);
            afterCheck(isCoverage);
        } catch (IOException e) {
            e.printStackTrace();
            ExceptionUtils.handleException(e);
        }

    }

    @Background
    public void checkAddress(LatLonPoint mapLocation) {
        try {
            final boolean isCoverage = mAddressManager.isCoverage(mapLocation);
            afterCheck(isCoverage);
        } catch (IOException e) {
            e.printStackTrace();
            ExceptionUtils.handleException(e);
        }
    }

    /**
     * Saves the coverage flag, then either shows the out-of-coverage tip or hides it.
     */
    @UiThread
    void afterCheck(boolean isCoverage) {
        mAddressManager.saveIsInCoverage(isCoverage);
        if (!isCoverage) {
            showTip();
        } else {
            addressTipView.setVisibility(View.GONE);
        }
    }

    /**
     * Both buttons hide the tip; the address button also opens the map picker as an activity
     * started from this fragment.
     */
    void showTip() {
        addressTipView.setVisibility(View.VISIBLE);
        TextView confirmTextView = (TextView) addressTipView.findViewById(R.id.confirm);
        confirmTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addressTipView.setVisibility(View.GONE);
            }
        });
        TextView tip = (TextView) addressTipView.findViewById(R.id.select_address_btn);
        tip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addressTipView.setVisibility(View.GONE);
                MapFragment_.builder().build().showAsActivity(DeliveryMenuFragment.this);
            }
        });
    }


    /**
     * Clears the manager's menu list when the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mGeneralInfoManager.clearMenuList();
    }

    /**
     * The action_show_menu item's action view holds the count badge, a cart frame and the address
     * text. This method binds all three and fills the badge at once.
     */
    @Override
    public void onCreateOptionsMenu(final android.view.Menu menu, MenuInflater inflate) {
        final MenuItem item = menu.findItem(R.id.action_show_menu);
        View view = MenuItemCompat.getActionView(item);
        mDishCountTextView = (TextView) view.findViewById(R.id.menu_item_main_TextView);
        updateDishCountActionBar();
        FrameLayout showCardView = (FrameLayout) view.findViewById(R.id.showcard_view);
        showCardView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The order list opens only when at least one dish is ordered; otherwise a failure
                // toast is shown.
                if (mPlaceOrderManager.getTotalCount() > 0) {
                    MenuOrderListFragment_.builder().build().show();
                } else {
                    ToastUtils.showFailureToast("您还没有点餐");
                }

            }
        });
        mAddressTextView = (TextView) view.findViewById(R.id.select_address);
        mAddressTextView.setText(mAddressManager.getDefaultAddress());
        mAddressTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MapFragment_.builder().isSelectDefault(true).build().showAsActivity(DeliveryMenuFragment.this);
            }
        });
        super.onCreateOptionsMenu(menu, inflate);
    }

    /**
     * Uses a different badge background for zero and non-zero counts; the text is the total count,
     * such as 0 or 3.
     */
    private void updateDishCountActionBar() {
        int count = mPlaceOrderManager.getTotalCount();
        if (count == 0) {
            mDishCountTextView.setBackgroundResource(R.drawable.main_order_numeral_none);
        } else {
            mDishCountTextView.setBackgroundResource(R.drawable.main_order_numeral);
        }
        mDishCountTextView.setText(String.valueOf(count));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * First link of the loading chain: shows the loading dialog, requests the ad list and passes
     * it to updateAdList, which goes on to load menus. An IOException closes the dialog and shows
     * the menu list's error view, so menus are not requested until a retry.
     */
    @Background
    void getAdList() {
        try {
            showLoadingDialog();
            List<AdInfo> infos = new Request().path("/ad_list").param("locate", 8).parseAsNamedList(AdInfo.class);
            updateAdList(infos);
        } catch (IOException e) {
            dismissLoadingDialog();
            handleExceptionOfMain(e);
        }
    }

    /**
     * Applies ads to the header on the main thread, then continues the chain to menus.
     */
    @UiThread
    public void updateAdList(List<AdInfo> infos) {
        if (infos != null && infos.size() != 0) {

            // The adapter and header are set up only on the first load. A later call keeps the
            // existing pages and header.
            if (mAdAdapter == null) {
                mAdAdapter = new AdAdapter(getActivity(), infos);
                mViewPager.setAdapter(mAdAdapter);
                mCirclePageIndicator.setViewPager(mViewPager);
                mListView.addHeaderView(headView);
            }
            // A single ad page hides the page indicator.
            if (mAdAdapter.getCount() == 1) {
                mCirclePageIndicator.setVisibility(View.GONE);
            } else {
                mCirclePageIndicator.setVisibility(View.VISIBLE);
            }
        } else {
            // No ads hides the banner inside the header.
            mBannerView.setVisibility(View.GONE);
        }

        // Called in every case, so menus load whether or not any ads arrived.
        getMainMenulist();
    }
}
