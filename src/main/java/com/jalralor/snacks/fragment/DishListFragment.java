/*
 * Shows the dishes of one menu in a pull-to-refresh list and lets the user add or remove them from
 * the order. Pages come from DishManager on a background thread through getDishList, and
 * updateDishListView then applies each page on the UI thread. A start index of 0 replaces the
 * list, and any other index appends to it. Reaching the last row loads from the adapter's current
 * count, and mLoadingStartIdx stops the same page from being requested twice. Tapping a row's add
 * button checks the dish's limit rule, then flies a copy of its image toward the cart count view.
 */
package com.jalralor.snacks.fragment;

import android.annotation.TargetApi;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalralor.skel.app.App;
import com.jalralor.skel.event.EventBusUtils;
import com.jalralor.skel.utils.FontUtils;
import com.jalralor.skel.utils.ViewUtils;
import com.jalralor.snacks.R;
import com.jalralor.snacks.activity.DishDetailActivity_;
import com.jalralor.snacks.adapter.DishAdapter;
import com.jalralor.snacks.adapter.ListItemClickHelper;
import com.jalralor.snacks.entity.DishInfo;
import com.jalralor.snacks.event.NextPageEvent;
import com.jalralor.snacks.manager.DishManager;
import com.jalralor.snacks.manager.PlaceOrderManager;
import com.jalralor.snacks.utils.ExceptionUtils;
import com.jalralor.snacks.view.FootView;
import com.jalralor.snacks.view.FootView_;
import com.jalralor.snacks.view.dialog.MyDialog2;

import java.io.IOException;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.frag_pinlistview)
public class DishListFragment extends PinBaseFragment {

    @ViewById(R.id.dish_list_MultiStateListView)
    PullToRefreshListView mDishListView;
    @ViewById
    ProgressBar progressBar;
    @Bean
    DishAdapter mAdapter;
    @Bean
    DishManager mDishManager;
    @Bean
    PlaceOrderManager mPlaceOrderManager;
    @FragmentArg
    public boolean isEnd;
    @FragmentArg
    public int[] location;
    /**
     * Passed as the tag id to every getDishList call, so it selects which menu's dishes are
     * loaded.
     */
    @FragmentArg
    long menuId;
    /**
     * Loading header added to the list when a pull-down refresh starts. It is removed when page 0
     * arrives or when a request fails.
     */
    View headView;
    public static final int STATE_INIT = 0;// 初始状态
    public static final int STATE_NOT_FULL = 1;// 未满
    public static final int STATE_FULL = 2;// 满
    public static final int STATE_TIP = 3;// 查看更多菜品
    public static final int STATE_NEXT = 4;// 下一页
    /**
     * Footer that is added once a short page marks the list full. Pull-from-end events switch it
     * between its tip and loading states.
     */
    FootView endView; // 判断状态的view
    /**
     * Set to the adapter count when a load starts, so repeated last-item callbacks at the same
     * count are ignored. Example: with 10 rows loaded, the first callback requests from 10 and
     * later callbacks at count 10 do nothing. Both result handlers reset it to -1.
     */
    int mLoadingStartIdx = -1; // 正在加载的起始位置

    @AfterViews
    void init() {
        getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.actionbar_main_bg_color)));
        // Safe to issue before the clear below, because updateDishListView runs on the UI thread
        // and cannot run until init returns.
        getDishList(menuId, 0);// 请求菜品
        mAdapter.clear();
        mDishListView.setAdapter(mAdapter);// 设置适配器
        mDishListView.setMode(PullToRefreshBase.Mode.BOTH);// 设置刷新模式，上拉下拉
        mDishListView.setOnLastItemVisibleListener( // 判断当前listview是否在滑到底部
                new PullToRefreshBase.OnLastItemVisibleListener() {
                    @Override
                    public void onLastItemVisible() { // 判断滑动到底部以后，滑动方向，以及现在的状态
                        int startIdx = mAdapter.getCount();
                        // A full adapter means a short page has already arrived, so no further
                        // page is requested.
                        if (!mAdapter.isFull() && startIdx != mLoadingStartIdx) { // 提示是否全部完成，如果没完成，则继续刷新
                            mLoadingStartIdx = startIdx;
                            getDishList(menuId, startIdx);// 请求菜品，加载更多
                        }
                    }
                });
        initListStyle();
        // ///////////////////////下面几个是关于加载更多的设置
        headView = LayoutInflater.from(App.get()).inflate(R.layout.loading_layout, null);
        endView = FootView_.build(App.get());
        endView.stateTip(); // 提示点击加载更多
        FontUtils.applyTo(endView);
        mDishListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        // Reacts only to pulls from the end: the footer shows its tip when the pull is ready to
        // release or resets, and shows its loading state while refreshing.
        mDishListView.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {
            @Override
            public void onPullEvent(PullToRefreshBase<ListView> refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
                if (state == PullToRefreshBase.State.RELEASE_TO_REFRESH && direction == PullToRefreshBase.Mode.PULL_FROM_END) {// 释放加载更多
                    endView.stateTip();
                } else if (state == PullToRefreshBase.State.REFRESHING && direction == PullToRefreshBase.Mode.PULL_FROM_END) {// 加载更多
                    endView.stateSwich();
                } else if (state == PullToRefreshBase.State.RESET && direction == PullToRefreshBase.Mode.PULL_FROM_END) {// 返回初始化状态
                    endView.stateTip();
                }
            }
        });
        mDishListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                    // A pull-down shows the loading header and reloads from index 0 after 1000 ms.
                    // Page 0 clears the adapter and removes the header again.
                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        mDishListView.getRefreshableView()
                                .addHeaderView(headView);
                        mDishListView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                getDishList(menuId, 0);
                            }
                        }, 1000);
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // After 1000 ms the pull-up indicator is closed. If isEnd is set, only
                        // pull-down stays enabled and the footer shows the full state. Otherwise a
                        // NextPageEvent is posted for its subscribers.
                        mDishListView.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                mDishListView.onRefreshComplete();
                                if (isEnd) {
                                    mDishListView
                                            .setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                                    endView.stateFull();
                                    mDishListView.getRefreshableView()
                                            .setSelection(
                                                    mDishListView
                                                            .getRefreshableView()
                                                            .getBottom());
                                } else {
                                    EventBusUtils.post(new NextPageEvent());
                                }
                            }
                        }, 1000);
                    }
                });
        // Row clicks are dispatched by the id of the tapped child view: the image opens the detail
        // screen, and the add and minus buttons change the ordered count.
        mAdapter.setListItemClickHelp(new ListItemClickHelper() {

            @Override
            public void onClick(int position, DishInfo item, int viewId) {
                switch (viewId) {
                    case R.id.item_dish_ImageView:
                        // The detail screen gets the row's dish and the adapter's passedTime,
                        // which is reset to 0 whenever page 0 loads.
                        DishDetailActivity_
                                .intent(getActivity())
                                .dishInfo(
                                        mAdapter.getItem(position))
                                .passtime(mAdapter.passedTime)
                                .start();
                        break;
                    case R.id.item_dish_add_Button:// 将菜添加进菜单
                        addDish(position, item);
                        break;
                    case R.id.item_dish_minus_Button:// 减菜
                        mAdapter.deleteDish(item.dishId);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Removes every text label and the spinner drawable from the pull indicators, and turns off
     * the dividers around the header and footer views.
     */
    private void initListStyle() {
        mDishListView.getRefreshableView().setFooterDividersEnabled(false);
        mDishListView.getRefreshableView().setHeaderDividersEnabled(false);
        mDishListView.getLoadingLayoutProxy().setRefreshingLabel(null);
        mDishListView.getLoadingLayoutProxy().setReleaseLabel(null);
        mDishListView.getLoadingLayoutProxy().setRefreshingLabel(null);
        mDishListView.getLoadingLayoutProxy().setLastUpdatedLabel(null);
        mDishListView.getLoadingLayoutProxy().setPullLabel(null);
        mDishListView.getLoadingLayoutProxy().setLoadingDrawable(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mAdapter != null)
            mAdapter.clear();
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    /**
     * 获取菜品
     * @param tagId
     * @param startIdx
     */
    @Background
    protected void getDishList(long tagId, int startIdx) {
        try {
            List<DishInfo> dishList = mDishManager.getDishListByTagId(tagId, startIdx);
            updateDishListView(dishList, startIdx);
        } catch (IOException e) {
            handleException(e);
        }
    }

    /**
     * 获取网络问题
     * @param e
     */
    @UiThread
    void handleException(IOException e) {
        // Resetting to -1 lets the same start index be requested again the next time the last row
        // becomes visible.
        mLoadingStartIdx = -1;
        mDishListView.onRefreshComplete();
        ViewUtils.gone(progressBar);
        mDishListView.getRefreshableView().removeHeaderView(headView);
        ExceptionUtils.handleException(e);
    }

    /**
     * 根据获取的信息更新界面
     * @param dishInfoList
     * @param startIndex
     */
    @UiThread
    protected void updateDishListView(List<DishInfo> dishInfoList, int startIndex) {
        mLoadingStartIdx = -1;
        mDishListView.onRefreshComplete();
        // A page of fewer than 10 items is treated as the last one. Example: 7 items mark the
        // adapter full and attach the footer, while exactly 10 leave it open for another request.
        // Removing the footer first keeps it from being attached twice.
        if (dishInfoList.size() < 10) {// 判断是否没有更多数据了
            mAdapter.setFull(true);
            mDishListView.getRefreshableView().removeFooterView(endView);
            mDishListView.getRefreshableView().addFooterView(endView, null, true);
        } else {
            mAdapter.setFull(false);
        }
        ViewUtils.gone(progressBar);
        // Page 0 replaces the list. It also restores both pull directions, which a pull-up at the
        // end narrows to pull-down only.
        if (startIndex == 0) {// 如果是第一次加载，清除适配器
            mAdapter.clear();
            mAdapter.passedTime = 0;
            mDishListView.setMode(PullToRefreshBase.Mode.BOTH);// 设置刷新模式，下拉刷新，上拉更多
            mDishListView.getRefreshableView().removeHeaderView(headView);// 去掉headerView
        }
        mAdapter.addAll(dishInfoList);
    }

    /**
     * 添加菜品
     * @param position
     * @param dishInfo
     */
    private void addDish(int position, DishInfo dishInfo) {
        // Adding is refused when one more unit would exceed the dish's limit. Example: with
        // limitNum 2 and 2 already ordered, 3 > 2 shows the tip dialog and returns without adding.
        if (dishInfo.limitRule != null) {
            if (mPlaceOrderManager.getDishCount(dishInfo.dishId) + 1 > dishInfo.limitRule.limitNum) {
                String showLimitTip = DishInfo.getTip(dishInfo);
                final MyDialog2 dialog2 = new MyDialog2(getActivity(), showLimitTip, "确定");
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
        }
        mAdapter.addDish(dishInfo.dishId);
        mDishListView.getRefreshableView().getLastVisiblePosition();
        // The row's child index is the header count plus its offset from the first visible
        // position. Example: 1 header, first visible 3 and position 5 give getChildAt(3).
        int visibleItem = mDishListView.getRefreshableView().getFirstVisiblePosition();
        View convertView = mDishListView.getRefreshableView().getChildAt(
                mDishListView.getRefreshableView().getHeaderViewsCount()
                        + (position - visibleItem));
        add(convertView);
    }
    /**
     * Builds a copy of the row's image on the window's decor view and animates it toward the cart
     * count view. The copy is removed when the animation ends.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void add(View convertView) {

        ImageView ivCart = (ImageView) convertView
                .findViewById(R.id.item_dish_ImageView);
        final ImageView imageViewAnimation = new ImageView(getActivity());
        FrameLayout.LayoutParams animlParams = new FrameLayout.LayoutParams(
                ivCart.getWidth(), ivCart.getHeight());
        imageViewAnimation.setImageDrawable(ivCart.getDrawable());
        imageViewAnimation.setLayoutParams(animlParams);

        ((ViewGroup)getActivity().getWindow().getDecorView())
                .addView(imageViewAnimation);
        // Shrinks to 30 percent and fades to half opacity about its top-left corner, since no
        // pivot is given.
        ScaleAnimation scaleAnim = new ScaleAnimation(1f, 0.3f, 1f,
                0.3f);
        AlphaAnimation alphaAnim = new AlphaAnimation(1.0f, 0.5f);

        // find the cart count view.
        TextView shoppingCartTextView = (TextView)getActivity()
                .findViewById(R.id.menu_item_main_TextView);

        // Both positions are window coordinates, so they match the decor view that holds the
        // flying copy, which starts at its top-left corner.
        int[] animLoc = new int[2];
        final int[] toLoc = new int[2];
        shoppingCartTextView.getLocationInWindow(toLoc);

        ivCart.getLocationInWindow(animLoc);
        int endX = toLoc[0];
        int fromY = animLoc[1];
        int endY = toLoc[1];
        // The X movement is linear while the Y movement from the row's height to the cart's height
        // accelerates, so the combined path curves downward toward the cart.
        TranslateAnimation translateAnimX = new TranslateAnimation(
                0, endX, 0, 0);
        translateAnimX.setInterpolator(new LinearInterpolator());
        translateAnimX.setRepeatCount(0);
        translateAnimX.setFillAfter(true);

        TranslateAnimation translateAnimY = new TranslateAnimation(
                0, 0, fromY, endY);
        translateAnimY.setInterpolator(new AccelerateInterpolator());
        translateAnimY.setRepeatCount(0);// 动画重复执行的次数

        translateAnimY.setFillAfter(true);
        // With false, each child keeps its own interpolator, and the 500 ms duration set on the
        // set applies to all four.
        AnimationSet animSet = new AnimationSet(false);
        animSet.setDuration(500);
        animSet.addAnimation(scaleAnim);
        animSet.addAnimation(alphaAnim);
        animSet.addAnimation(translateAnimX);
        animSet.addAnimation(translateAnimY);
        animSet.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Removal is posted so that it runs after the animation-end callback returns.
                imageViewAnimation.post(new Runnable() {
                    @Override
                    public void run() {
                        ((ViewGroup)getActivity().getWindow().getDecorView())
                                .removeView(imageViewAnimation);
                    }
                });
            }
        });
        imageViewAnimation.startAnimation(animSet);
    }
}
