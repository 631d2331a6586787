/*
 * Shows a list of menus under a banner header; tapping a menu grows a panel from the tapped row to
 * fill the list area, then pages that menu's dishes into a load-more list, and tapping the panel's
 * image shrinks it back. mMenuId decides which menu's pages are accepted, mIsDishMenuOpened blocks
 * menu taps while the panel is open, and mCurrentAnimator holds the running expand or collapse so
 * the next one can cancel it first. General info is fetched on a background thread and applied to
 * the banner on the UI thread, while menu lists arrive at init or through the manager's callback.
 * closeBand lays a notice over the page and plays chained open and close animations for its head,
 * hand, tail and background pieces.
 */
package com.jalralor.snacks.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.jalralor.lib.image.ImageLoaderUtils;
import com.jalralor.lib.image.ImageUtils;
import com.jalralor.snacks.R;
import com.jalralor.snacks.activity.MainActivity;
import com.jalralor.snacks.activity.WebActivity_;
import com.jalralor.snacks.adapter.DishListAdapter;
import com.jalralor.snacks.adapter.ListItemClickHelper;
import com.jalralor.snacks.adapter.MainMenuAdapter;
import com.jalralor.snacks.controls.MultiStateLoadMoreListView;
import com.jalralor.snacks.entity.DishInfo;
import com.jalralor.snacks.entity.GeneralInfo;
import com.jalralor.snacks.entity.Menu;
import com.jalralor.snacks.manager.DishManager;
import com.jalralor.snacks.manager.GeneralInfoManager;
import com.jalralor.snacks.manager.PlaceOrderManager;
import com.jalralor.snacks.pref.LocalInfoPref_;
import com.jalralor.snacks.utils.ExceptionUtils;
import com.jalralor.snacks.utils.ViewUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EFragment(R.layout.fragment_main)
public class OrderFragment extends BaseFragment
{

    /**
     * Menu list with the banner as its header; made invisible while the dish panel covers it and
     * visible again when collapsing starts.
     */
    @ViewById(R.id.list)
    ListView mListView;

    @ViewById(R.id.closedBandView)
    View closedBandView;

    @Bean
    PlaceOrderManager mPlaceOrderManager;

    @Bean
    GeneralInfoManager mGeneralInfoManager;

    /**
     * Dish adapter behind the panel's list; its item count is the offset used for the next page
     * and for retries.
     */
    @Bean
    DishListAdapter mAdapter;

    @SystemService
    LayoutInflater mLayoutInflator;

    @Bean
    DishManager mDishManager;

    @ViewById(R.id.fragment_main_FrameLayout)
    FrameLayout fragmentMainFrameLayout;

    /**
     * Panel inflated once in init, added to the frame layout on each menu tap and removed when a
     * collapse ends or is cancelled.
     */
    LinearLayout mDishListLinearLayout;

    View mBannerView;

    ImageView mDishListImageView;

    TextView mDishListTextView;

    MultiStateLoadMoreListView mDishListMultiStateListView;

    /**
     * Expand or collapse set currently running, or null when idle; each end and cancel listener
     * resets it.
     */
    private Animator mCurrentAnimator;

    /**
     * Set to true when expanding starts and to false when collapsing starts; while true, menu taps
     * are ignored and closeDishMenu acts.
     */
    public boolean mIsDishMenuOpened;

    /**
     * Menu whose dishes are showing; pages fetched for any other menu are dropped in getDishList.
     */
    public long mMenuId;

    @Pref
    LocalInfoPref_ mPref;

    /**
     * Milliseconds used by both the expand and the collapse sets.
     */
    private int mShortAnimationDuration=500;

    private final int duration=300;

    /**
     * Written by getMainMenu on a background thread and read by updateGeneralInfo, which that
     * method posts to the UI thread.
     */
    private GeneralInfo mGeneralInfo;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // updateMenuListView is a @UiThread method, so this callback may fire on any thread and
        // the list is still rebuilt on the UI thread.
        mGeneralInfoManager.setMenuCallback(new GeneralInfoManager.MenuCallback()
        {
            @Override
            public void onSuccess(List<Menu> menus)
            {
                updateMenuListView(menus);
            }
        });
    }

    public void closeDishMenu()
    {
        // Reuses the collapse listener that animatorDishListView put on the panel image, so
        // closing from outside plays the same animation; does nothing when the panel is closed.
        if (mIsDishMenuOpened)
        {
            mDishListImageView.performClick();
        }
    }

    @AfterViews
    public void init()
    {
        // Inflated with a null parent, so the layout's root params are not applied; the header
        // must be added before the adapter is set below.
        View headView = mLayoutInflator.inflate(R.layout.view_banner, null);
        mBannerView = headView.findViewById(R.id.banner_view);
        mListView.addHeaderView(headView);
        mDishListLinearLayout = (LinearLayout) mLayoutInflator.inflate(R.layout.view_expent_dish, null);
        mDishListImageView = (ImageView) mDishListLinearLayout.findViewById(R.id.dish_list_ImageView);
        mDishListTextView = (TextView) mDishListLinearLayout.findViewById(R.id.dish_list_TextView);
        mDishListMultiStateListView = (MultiStateLoadMoreListView) mDishListLinearLayout.findViewById(R.id.dish_list_MultiStateListView);
        // Each load-more request asks for dishes starting at the number already in the adapter,
        // e.g. 40 loaded gives start 40.
        mDishListMultiStateListView.setOnLoadMoreListener(new MultiStateLoadMoreListView.OnLoadMoreListener()
        {
            @Override
            public void onLoadMore()
            {
                beforeGetDishList(mMenuId, mAdapter.getCount());
            }
        });

        // Shows whatever menu list the manager already holds right away, while general info for
        // the banner is fetched in the background.
        updateMenuListView(mGeneralInfoManager.getMenuList());
        getMainMenu();
        mDishListMultiStateListView.setAdapter(mAdapter);

        mAdapter.setListItemClickHelp(new ListItemClickHelper()
        {
            @Override
            public void onClick(final int position, final long infoId, int which)
            {
                // The helper reports which child view was tapped: the image opens a dish detail
                // dialog, and the add and minus buttons change that dish's count in the adapter.
                switch (which)
                {
                    case R.id.item_dish_ImageView:
                        DishFragment_.builder().dishInfo(mAdapter.getItem(position)).build().show(OrderFragment.this);
                        break;
                    case R.id.item_dish_add_Button:
                        mAdapter.addDish(infoId);
                        // getChildAt counts only visible children, so the adapter position is
                        // shifted by the first visible position; e.g. position 12 with first
                        // visible 9 gives child 3, whose image is flown to the cart counter.
                        add(mDishListMultiStateListView.getChildAt(position - mDishListMultiStateListView.getFirstVisiblePosition()));
                        break;
                    case R.id.item_dish_minus_Button:
                        mAdapter.deleteDish(infoId);
                        break;
                }
            }
        });
    }


    /**
     * Any failure goes to ExceptionUtils and the banner is left unchanged, because
     * updateGeneralInfo is reached only after a successful fetch.
     */
    @Background
    protected void getMainMenu()
    {
        try
        {
            mGeneralInfo = mGeneralInfoManager.getGeneralInfo();
            updateGeneralInfo();
        }
        catch (Exception e)
        {
            ExceptionUtils.handleException(e);
        }
    }

    @UiThread
    protected void updateGeneralInfo()
    {
        if(TextUtils.isEmpty(mGeneralInfo.bannerImage))
        {
        }

        // show the banner again once the last close is more than 24 hours ago
        if(mPref.closeBannerTime().get()==0||(System.currentTimeMillis()-mPref.closeBannerTime().get())/3600000>24)
        {
            // Integer division turns the elapsed milliseconds into whole hours, e.g. 90,000,000 ms
            // gives 25 and the banner loads; a stored 0 means it was never closed.
            ImageView bannerImage= (ImageView) mBannerView.findViewById(R.id.view_banner_ImageView);
            ImageLoaderUtils.displayImage(mGeneralInfo.bannerImage,bannerImage,new ImageLoadingListener()
            {
                @Override
                public void onLoadingStarted(String s, View view)
                {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason)
                {

                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap)
                {
                    // Visibility changes only here, on a non-null bitmap, so a failed or cancelled
                    // load leaves the banner as it was.
                    if(bitmap!=null)
                    {
                        mBannerView.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onLoadingCancelled(String s, View view)
                {

                }
            });

            Button bannerButton= (Button) mBannerView.findViewById(R.id.view_banner_close_Button);
            bannerButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    mBannerView.setVisibility(View.GONE);
                    // Stores the close time that the hour check above compares against on the next
                    // call.
                    mPref.closeBannerTime().put(System.currentTimeMillis());
                }
            });
        }
    }

    @UiThread
    protected void updateMenuListView(final List<Menu> menuList)
    {
        // A new adapter is built on every call, replacing the previous menu list; nothing is bound
        // while mListView is null.
        MainMenuAdapter adapter = new MainMenuAdapter(menuList);
        if (mListView != null)
        {
            mListView.setAdapter(adapter);
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, final View view, int position, long id)
                {
                    // Taps are ignored while the dish panel is open or expanding.
                    if (!mIsDishMenuOpened)
                    {
                        // With a header present, position 0 is the banner, which opens a web page
                        // using the banner title and link instead of a menu.
                        if(position==0&&mListView.getHeaderViewsCount()!=0)
                        {
                            try
                            {
                                GeneralInfo generalInfo=mGeneralInfoManager.getGeneralInfo();

                                Intent intent = new Intent(getActivity(),WebActivity_.class);
                                intent.putExtra("key_title",generalInfo.bannerTitle);
                                intent.putExtra("key_url",generalInfo.bannerImageLink);
                                getActivity().startActivity(intent);
                            }catch (IOException e){ExceptionUtils.handleException(e);}
                            return;
                        }

                        // Converts the list position into a menuList index, e.g. one header and
                        // position 3 gives menu 2.
                        position=position-mListView.getHeaderViewsCount();

                        mDishListMultiStateListView.tryNewData();
                        Menu menu = menuList.get(position);
                        mDishListTextView.setText(ViewUtils.getTypeFaceString(menu.menuName));
                        // The panel image shows the menu picture from the image loader's cache,
                        // blurred with radius 10.
                        mDishListImageView.setImageBitmap(ImageUtils.fastblur(ImageLoaderUtils.getBitmap(menu.menuImage), 10));
                        mMenuId = menu.menuId;
                        // Panel and image start at half the tapped row's measured height, e.g. a
                        // 300 px row gives 150 px; animatorDishListView grows the panel from this
                        // height.
                        mDishListImageView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, view.getMeasuredHeight() / 2));
                        mDishListLinearLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, view.getMeasuredHeight() / 2));
                        // Cancelling first lets a running collapse's cancel listener detach the
                        // panel before it is added to the frame layout again.
                        if (mCurrentAnimator != null)
                        {
                            mCurrentAnimator.cancel();
                        }
                        fragmentMainFrameLayout.addView(mDishListLinearLayout);

                        animatorDishListView(view);
                    }
                }
            });
        }
    }

    /**
     * The loading view is shown on the calling UI thread before the fetch is handed to a
     * background thread.
     */
    private void beforeGetDishList(final long menuId, int start)
    {
        mDishListMultiStateListView.showLoadingView();
        getDishList(menuId, start);
    }

    /**
     * menuId is the menu asked for, while mMenuId is read after the fetch and may have changed
     * because the user picked another menu meanwhile.
     */
    @Background
    protected void getDishList(long menuId, final int start)
    {
        try
        {
            List<DishInfo> dishList = mDishManager.getDishList(menuId, start);

            if (dishList.size() > 0)
            {
                DishInfo dishInfo = dishList.get(0);
                // Only the first dish is checked. A page arriving after the user switched to
                // another menu is dropped, so it cannot mix into the new list. An empty page
                // for the current menu ends loading.
                if (dishInfo.menuId == mMenuId)
                {
                    updateDishListView(dishList);
                }
            } else if (menuId == mMenuId)
            {
                updateDishListView(dishList);
            }
        } catch (IOException e)
        {
            handleException(e);
        }
    }

    /**
     * Runs on the UI thread because it touches the list and adapter; new dishes are appended,
     * never replacing the old ones.
     */
    @UiThread
    protected void updateDishListView(List<DishInfo> dishList)
    {
        // A page shorter than 20 marks the end, e.g. 12 dishes calls onNoData; exactly 20 calls
        // onComplete so scrolling can load the next page.
        if (dishList.size() < 20)
        {
            mDishListMultiStateListView.onNoData();
        } else
        {
            mDishListMultiStateListView.onComplete();
        }
        mAdapter.addAll(dishList);

    }

    /**
     * Called from the background fetch but runs on the UI thread, where the error view is shown.
     */
    @UiThread
    public void handleException(IOException e)
    {
        mDishListMultiStateListView.showErrorView();
        // Retrying resumes from the number of dishes already loaded for the current menu.
        mDishListMultiStateListView.setOnErrorViewClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                beforeGetDishList(mMenuId, mAdapter.getCount());
            }
        });
    }

    /**
     * Moves the panel's top from the tapped row to the top of the frame layout while its height
     * grows to the list's height. It then hides the menu list and loads the first page, and
     * installs the collapse listener on the panel image.
     */
    private void animatorDishListView(final View item)
    {
        if (mCurrentAnimator != null)
        {
            mCurrentAnimator.cancel();
        }
        mIsDishMenuOpened = true;

        final Rect startBounds = new Rect();
        final Rect finalBounds = new Rect();
        final Point globalOffset = new Point();

        // Both rectangles come in window coordinates; subtracting the frame's global origin makes
        // them relative to the frame, e.g. frame at y 200 and row top at 500 give 300 and 0.
        item.getGlobalVisibleRect(startBounds);
        fragmentMainFrameLayout.getGlobalVisibleRect(finalBounds, globalOffset);
        startBounds.offset(-globalOffset.x, -globalOffset.y);
        finalBounds.offset(-globalOffset.x, -globalOffset.y);


        mDishListLinearLayout.setVisibility(View.VISIBLE);

        // Half the tapped row's height, set by the menu click handler just before this call.
        final int originHeight=mDishListLinearLayout.getLayoutParams().height;

        // Animating an int and writing it into the layout params each frame resizes the panel,
        // which a property animator on a view cannot do directly.
        ValueAnimator valueAnimator=ValueAnimator.ofInt(originHeight,mListView.getHeight());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator)
            {
                int value= (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams=  mDishListLinearLayout.getLayoutParams();
                layoutParams.height=value;
                mDishListLinearLayout.setLayoutParams(layoutParams);
            }
        });

        AnimatorSet set = new AnimatorSet();
        // Both animators are played together, so position and height change in step over the same
        // duration and interpolator.
        set.play(ObjectAnimator.ofFloat(mDishListLinearLayout, "y", startBounds.top, finalBounds.top));
        set.play(valueAnimator);
        set.setDuration(mShortAnimationDuration);
        set.setInterpolator(new DecelerateInterpolator());
        set.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationStart(Animator animation)
            {
                // Old dishes are cleared as the panel starts to grow, so the previous menu's list
                // never shows in the new panel.
                mAdapter.clear();
            }

            @Override
            public void onAnimationEnd(Animator animation)
            {
                // INVISIBLE keeps the list's layout, so its rows keep their positions for the
                // collapse; the first page is requested only after expanding finishes, with start
                // 0.
                mListView.setVisibility(View.INVISIBLE);
                mCurrentAnimator = null;
                beforeGetDishList(mMenuId, 0);
            }

            @Override
            public void onAnimationCancel(Animator animation)
            {
                // A cancelled expand only drops the reference: the panel stays attached and no
                // page is requested.
                mCurrentAnimator = null;
            }
        });
        set.start();
        mCurrentAnimator = set;

        // Installed on every expand, so the listener captures this expansion's bounds and
        // originHeight.
        mDishListImageView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (mCurrentAnimator != null)
                {
                    mCurrentAnimator.cancel();
                }

                mIsDishMenuOpened = false;


                // Collapsing starts from originHeight plus the frame bottom minus half the row
                // height; for a fully visible row these halves match, e.g. 150 + 1000 - 150 =
                // 1000, which is the frame bottom, and the panel shrinks back to 150.
                ValueAnimator valueAnimator=ValueAnimator.ofInt(originHeight+finalBounds.bottom-startBounds.height()/2,originHeight);
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
            {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator)
                {
                    int value= (Integer) valueAnimator.getAnimatedValue();
                    ViewGroup.LayoutParams layoutParams=  mDishListLinearLayout.getLayoutParams();
                    layoutParams.height=value;
                    mDishListLinearLayout.setLayoutParams(layoutParams);
                }
            });

                AnimatorSet set = new AnimatorSet();
                set.play(valueAnimator);
                // With a single value the animator starts from the panel's current y, so a
                // collapse begun mid-expand still ends at the row's top.
                set.play(ObjectAnimator.ofFloat(mDishListLinearLayout, "y", startBounds.top));
                set.setDuration(mShortAnimationDuration);
                set.setInterpolator(new DecelerateInterpolator());
                set.addListener(new AnimatorListenerAdapter()
                {
                    @Override
                    public void onAnimationEnd(Animator animation)
                    {
                        // Clearing and removing on both end and cancel means the panel is always
                        // detached once a collapse stops, so a later expand can add it again.
                        mAdapter.clear();
                        fragmentMainFrameLayout.removeView(mDishListLinearLayout);
                        mCurrentAnimator = null;
                    }

                    @Override
                    public void onAnimationCancel(Animator animation)
                    {
                        mAdapter.clear();
                        fragmentMainFrameLayout.removeView(mDishListLinearLayout);
                        mCurrentAnimator = null;
                    }

                    @Override
                    public void onAnimationStart(Animator animation)
                    {
                        super.onAnimationStart(animation);
                        // The menu list is shown as collapsing begins, so it is visible around the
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
     * Copies the tapped dish's image into a new view on the window's decor view and flies it,
     * shrinking and fading, toward the dish counter of the host, which must be a MainActivity. The
     * copy is removed when the animation ends.
     */
    private void add(View convertView)
    {
        ImageView imageView = (ImageView) convertView.findViewById(R.id.item_dish_ImageView);
        final ImageView imageViewAnimation = new ImageView(getActivity());
        final FrameLayout.LayoutParams layoutParamsAnimation = new FrameLayout.LayoutParams(imageView.getWidth(),
                imageView.getHeight());
        imageViewAnimation.setImageDrawable(imageView.getDrawable());
        imageViewAnimation.setLayoutParams(layoutParamsAnimation);
        ((ViewGroup) getActivity().getWindow().getDecorView()).addView(imageViewAnimation);

        // Without pivot arguments the scale is about the view's top-left corner, shrinking it to
        // 30%.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.3f, 1.0f, 0.3f);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.5f);

        TextView mShoppingImageView = ((MainActivity) getActivity()).mDishCountTextView;
        int[] location = new int[2];
        mShoppingImageView.getLocationInWindow(location);
        // Absolute pixel offsets: x moves from 8 to the counter's x in the window, and y moves
        // from the row bottom plus the panel image height plus 8 to the counter's y.
        TranslateAnimation translateAnimation = new TranslateAnimation(8, location[0], convertView.getBottom() + mDishListImageView.getHeight() + 8, location[1]);
        translateAnimation.setInterpolator(new DecelerateInterpolator());

        // false lets each child keep its own interpolator, so only the move decelerates, while the
        // set's 500 ms duration is applied to all three.
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.setDuration(500);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(alphaAnimation);
        animationSet.addAnimation(translateAnimation);
        animationSet.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {

            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                // Removal is posted to a later pass of the message loop instead of being done
                // inside the animation callback.
                imageViewAnimation.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        ((ViewGroup) getActivity().getWindow().getDecorView()).removeView(imageViewAnimation);
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {

            }
        });
        imageViewAnimation.startAnimation(animationSet);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd under the same page name, so the analytics library can time each
        // visit to this page.
        MobclickAgent.onPageStart("订夜宵");
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("订夜宵");
    }

    /**
     * Shows the closed notice over the page, filling both message views with the closed info lines
     * and setting the button text by service state. It scales the background in, then opens the
     * head, hand and tail pieces together.
     */
    @UiThread
    public void closeBand()
    {
        closedBandView.setVisibility(View.VISIBLE);


        // A click listener makes the overlay consume taps, so they do not reach the list beneath
        // it.
        closedBandView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            }
        });
        StringBuffer stringBuffer = new StringBuffer();

        // Joins the lines with newlines and no trailing break, e.g. ["a","b"] gives "a\nb"; a null
        // array leaves the text empty.
        if(mGeneralInfoManager.getClosedInfo() != null) {
            for (int i = 0; i < mGeneralInfoManager.getClosedInfo().length; i++) {
                if (i == 0) {
                    stringBuffer.append(mGeneralInfoManager.getClosedInfo()[i]);
                } else {
                    stringBuffer.append("\n" + mGeneralInfoManager.getClosedInfo()[i]);
                }
            }
        }
        TextView closeBtnText = (TextView) closedBandView.findViewById(R.id.closeBtnText);
            if(mGeneralInfoManager.getIsService()) {
                closeBtnText.setText("提前预定");
            }else {
                closeBtnText.setText("进去看看");
            }

        TextView closeMessage = (TextView) closedBandView.findViewById(R.id.closeMessage);
        TextView closeMessageAbove = (TextView) closedBandView.findViewById(R.id.closeMessageAbove);
        closeMessage.setText(stringBuffer);
        closeMessageAbove.setText(stringBuffer);

        closedBandView.findViewById(R.id.orderButtonAbove).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Disabled so repeated taps cannot restart the close animations; the head's close
                // chains into bandAnimClose, which hides the overlay.
                v.setEnabled(false);
                headAnimClose();
                handAnimClose();
                tailAnimClose();
            }
        });

        final View view = closedBandView.findViewById(R.id.cat_bg_above);
        // Scales from zero about the view's center over 500 ms; the three open animations start
        // only when this ends.
        ScaleAnimation animation = new ScaleAnimation(0, 1,0,1, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF,0.5f);
        animation.setDuration(500);
        animation.setRepeatCount(0);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                headAnimOpen();
                handAnimOpen();
                tailAnimOpen();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(animation);

    }

    /**
     * Shrinks the background to its center over 300 ms, then hides the whole overlay.
     */
    private void bandAnimClose() {
        final View view = closedBandView.findViewById(R.id.cat_bg_above);
        ScaleAnimation animation = new ScaleAnimation(1, 0,1,0, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF,0.5f);
        animation.setDuration(300);
        animation.setRepeatCount(0);
        animation.setAnimationListener(new Animation.AnimationListener() {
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
        view.startAnimation(animation);

    }

    private void headAnimOpen() {
        // Slides the head up from one of its own heights below into place over 300 ms, making it
        // visible at the start.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,Animation.RELATIVE_TO_SELF, 1,Animation.RELATIVE_TO_SELF, 0);
        animation.setDuration(300);
        animation.setRepeatCount(0);
        final View view = closedBandView.findViewById(R.id.cat_head);
        animation.setAnimationListener(new Animation.AnimationListener() {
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
        view.startAnimation(animation);
    }

    private void headAnimClose() {
        // Slides the head down by its own height; on end it is hidden and the background close
        // starts, which is the only link in the closing chain.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,Animation.RELATIVE_TO_SELF, 0,Animation.RELATIVE_TO_SELF, 1);
        animation.setDuration(300);
        animation.setRepeatCount(0);
        final View view = closedBandView.findViewById(R.id.cat_head);
        animation.setAnimationListener(new Animation.AnimationListener() {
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
        view.startAnimation(animation);
    }

    private void handAnimOpen() {
        // Fades the hand in from transparent over 300 ms.
        AlphaAnimation animation = new AlphaAnimation(0,1);
        animation.setDuration(300);
        animation.setRepeatCount(0);
        final View view = closedBandView.findViewById(R.id.cat_hand);
        animation.setAnimationListener(new Animation.AnimationListener() {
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
        view.startAnimation(animation);
    }
    private void handAnimClose() {
        // Fades the hand out and hides it; this runs alongside the head and tail closes, which
        // also take 300 ms.
        AlphaAnimation animation = new AlphaAnimation(1,0);
        animation.setDuration(300);
        animation.setRepeatCount(0);
        final View view = closedBandView.findViewById(R.id.cat_hand);
        animation.setAnimationListener(new Animation.AnimationListener() {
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
        view.startAnimation(animation);
    }
    private void tailAnimOpen() {
        // Slides the tail down from one of its own heights above into place.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,Animation.RELATIVE_TO_SELF, -1,Animation.RELATIVE_TO_SELF, 0);
        animation.setDuration(300);
        animation.setRepeatCount(0);
        final View view = closedBandView.findViewById(R.id.cat_tail);
        animation.setAnimationListener(new Animation.AnimationListener() {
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
        view.startAnimation(animation);
    }

    private void tailAnimClose() {
        // Slides the tail up by its own height, then hides it.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,Animation.RELATIVE_TO_SELF, 0,Animation.RELATIVE_TO_SELF, -1);
        animation.setDuration(300);
        animation.setRepeatCount(0);
        final View view = closedBandView.findViewById(R.id.cat_tail);
        animation.setAnimationListener(new Animation.AnimationListener() {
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
        view.startAnimation(animation);
    }

}
