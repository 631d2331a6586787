/*
 * Fills the recommended tab from two background requests started together. One request fills the
 * menu grid and the other the dish groups. Each result comes back to the UI thread. A menu tap
 * shows a web page, posts a page change, or fetches a dish and opens its detail page. Each dish
 * group view sends image, add and minus taps back here. Add is checked against the dish's purchase
 * limit before it reaches PlaceOrderManager. Any IOException from either load hides the progress
 * bar and is reported through ExceptionUtils.
 */
package com.jalralor.snacks.fragment;

import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.jalralor.libs.view.grid.NoScrollGridView;
import com.jalralor.skel.adapter.ViewBinderAdapter;
import com.jalralor.skel.app.App;
import com.jalralor.skel.event.EventBusUtils;
import com.jalralor.skel.utils.ViewUtils;
import com.jalralor.snacks.R;
import com.jalralor.snacks.activity.DishDetailActivity_;
import com.jalralor.snacks.adapter.ListItemClickHelper;
import com.jalralor.snacks.entity.DishInfo;
import com.jalralor.snacks.entity.RecomendList;
import com.jalralor.snacks.entity.RecommendMenu;
import com.jalralor.snacks.event.NextPageEvent;
import com.jalralor.snacks.manager.DishManager;
import com.jalralor.snacks.manager.MenuManager;
import com.jalralor.snacks.manager.PlaceOrderManager;
import com.jalralor.snacks.utils.ExceptionUtils;
import com.jalralor.snacks.view.dialog.MyDialog2;
import com.jalralor.snacks.view.item.RecomendMenuItemView_;
import com.jalralor.snacks.view.item.RecomendTagItemView;
import com.jalralor.snacks.view.item.RecomendTagItemView_;

import java.io.IOException;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * Recommended tab of the home pager: the recommended menu entries on top, then the recommended
 * dish groups, each a dish grid with a "more" link. Sibling of DishListFragment for tags with
 * isRecommend set.
 */
@EFragment(R.layout.frag_recommend)
public class RecommendFragment extends PinBaseFragment {

    @ViewById
    NoScrollGridView menuGridView;
    @ViewById
    LinearLayout tagLinearLayout;
    @ViewById
    ProgressBar progressBar;
    @Bean
    MenuManager mMenuManager;
    @Bean
    DishManager mDishManager;
    @Bean
    PlaceOrderManager mPlaceOrderManager;
    /**
     * Passed to the dish-group request as its menu id.
     */
    @FragmentArg
    long menuId;

    ViewBinderAdapter<RecommendMenu> mMenuAdapter;

    @AfterViews
    void init() {
        // The adapter builds each grid cell as a RecomendMenuItemView_.
        mMenuAdapter = new ViewBinderAdapter<>(RecomendMenuItemView_.class);
        menuGridView.setAdapter(mMenuAdapter);
        // Both loads run in the background at the same time, and either may finish first.
        getRecommendMenus();
        getRecommendDishes();
    }

    /**
     * 获取推荐菜单 (/dish/recommend_banner)
     */
    @Background
    void getRecommendMenus() {
        try {
            // The list is fetched off the UI thread and handed to the UI thread. A failure skips
            // the update and goes to handleException.
            updateRecommendMenus(mMenuManager.getRecommedList());
        } catch (IOException e) {
            handleException(e);
        }
    }

    @UiThread
    void updateRecommendMenus(List<RecommendMenu> menus) {
        // No entries: the grid leaves the layout instead of showing an empty row.
        ViewUtils.showIf(!menus.isEmpty(), menuGridView);
        // Clearing first makes a reload replace the entries instead of adding to them.
        mMenuAdapter.clear();
        mMenuAdapter.addAll(menus);
    }

    /**
     * Type 1 opens the URL in a web page, type 2 turns the home pager to that tag, type 3 opens
     * the dish.
     */
    @ItemClick(R.id.menuGridView)
    void onMenuClicked(RecommendMenu menu) {
        switch (menu.type) {
            case RecommendMenu.TYPE_URL:
                WebFragment_.builder().url(menu.content.url).build().showAsActivity();
                break;
            case RecommendMenu.TYPE_TAG:
                EventBusUtils.post(new NextPageEvent(menu.content.tagId));
                break;
            case RecommendMenu.TYPE_DISH:
                openDish(menu.content.itemId);
                break;
            // Entries of any other type do nothing when tapped.
            default:
                break;
        }
    }

    /**
     * The dish is fetched afresh, so the detail page gets its current price and stock.
     */
    @Background
    void openDish(long dishId) {
        try {
            List<DishInfo> dishes = mDishManager.getDish((int) dishId);
            // An empty result opens nothing.
            if (!dishes.isEmpty()) {
                // A passed time of 0 goes with the freshly fetched dish.
                showDishDetail(dishes.get(0), 0);
            }
        } catch (IOException e) {
            handleException(e);
        }
    }

    @UiThread
    void showDishDetail(DishInfo dish, long passedTime) {
        // The fragment can be detached while the fetch runs, and then there is no activity to
        // start from.
        if (getActivity() == null) {
            return;
        }
        DishDetailActivity_.intent(getActivity()).dishInfo(dish).passtime(passedTime).start();
    }

    /**
     * 获取推荐菜品分组 (/dish/recommend_tag)
     */
    @Background
    void getRecommendDishes() {
        try {
            updateRecommendDishes(mMenuManager.getRecommendDishes(menuId));
        } catch (IOException e) {
            handleException(e);
        }
    }

    @UiThread
    void updateRecommendDishes(List<RecomendList> groups) {
        ViewUtils.gone(progressBar);
        // Old group views are removed so a reload does not show each group twice.
        tagLinearLayout.removeAllViews();
        for (RecomendList group : groups) {
            final RecomendTagItemView view = RecomendTagItemView_.build(App.get());
            // The click helper goes on the adapter that bindData creates, so it follows bindData.
            view.bindData(group);
            view.OnClickHelper(new ListItemClickHelper() {
                @Override
                public void onClick(int position, DishInfo dish, int id) {
                    switch (id) {
                        case R.id.item_dish_ImageView:
                            // The detail page gets the passed time kept by this group's adapter.
                            showDishDetail(dish, view.getAdapter().passedTime);
                            break;
                        case R.id.item_dish_add_Button:
                            addDish(dish);
                            break;
                        case R.id.item_dish_minus_Button:
                            mPlaceOrderManager.deleteDish(dish.dishId);
                            break;
                        default:
                            break;
                    }
                }
            });
            tagLinearLayout.addView(view);
        }
    }

    /**
     * Adds one of the dish to the cart unless that goes past the dish's purchase limit, which
     * shows the limit tip instead.
     */
    private void addDish(DishInfo dishInfo) {
        // A dish with no limit rule is always added. For example, with limitNum 3 and 3 already in
        // the cart, 3 + 1 > 3 shows the tip; with 2 in the cart, 2 + 1 = 3 is allowed.
        if (dishInfo.limitRule != null
                && mPlaceOrderManager.getDishCount(dishInfo.dishId) + 1 > dishInfo.limitRule.limitNum) {
            // The tip has one button, and confirming only closes it.
            final MyDialog2 dialog2 = new MyDialog2(getActivity(), DishInfo.getTip(dishInfo), "确定");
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
        mPlaceOrderManager.addDish(dishInfo.dishId);
    }

    @UiThread
    void handleException(IOException e) {
        // The progress bar is hidden on failure too, so it does not keep spinning after an error.
        ViewUtils.gone(progressBar);
        ExceptionUtils.handleException(e);
    }
}
