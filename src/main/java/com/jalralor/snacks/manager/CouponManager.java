/*
 * Loads coupons into an EntityCache so getCouponById can find them later, validates and redeems
 * codes, and keeps the current order's selected coupons keyed by couponItemId. selectCoupon runs
 * canSelectCoupon, which checks per-coupon, total, cash and goods limits from limitRule, the
 * new-user restriction, the required dishes and the minimum amount, in that order. The first
 * failed check shows a toast and the coupon is refused. initLimitRule has to complete before any
 * selection, because canSelectCoupon reads limitRule's fields. Selection changes post
 * SelectCouponUpdatedEvent with 1 for select and 2 for deselect.
 */
package com.jalralor.snacks.manager;

import com.jalralor.libs.network.Request;
import com.jalralor.skel.event.EventBusUtils;
import com.jalralor.skel.utils.ToastUtils;
import com.jalralor.snacks.entity.CouponInfo;
import com.jalralor.snacks.entity.CouponLimitRule;
import com.jalralor.snacks.event.ExchangeCouponSuccessEvent;
import com.jalralor.snacks.event.SelectCouponUpdatedEvent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

@EBean(scope = EBean.Scope.Singleton)
public class CouponManager {

    /**
     * Keyed by couponItemId, so selecting the same item again replaces it, while different items
     * of one couponId each count.
     */
    private Map<Long, CouponInfo> mSelectedCouponList = new HashMap<>();
    private EntityCache<CouponInfo> mEntityCache = new EntityCache<>();

    @Bean CityManager cityManager;

    @Bean UserManager mUserManager;

    private CouponLimitRule limitRule;

    @Bean PlaceOrderManager ordermanager;

    public void initLimitRule() throws IOException {
        // Fetched only once; later calls return without a request.
        if(limitRule == null){
            limitRule =  new Request().path("/coupon/limit_rule")
                    .parseAs(CouponLimitRule.class);
        }
    }

    /**
     * 获取优惠券列表
     *
     * @throws IOException
     */
    public List<CouponInfo> getCouponList(int start, boolean isSelect) throws IOException {
        // Requests a page of 10 from start with type and status fixed at 1; isSelect adds the
        // current city and brand filters.
        Request request = new Request().path("/coupon/load")
                .param("start", start)
                .param("type", 1)
                .param("status", 1)
                .param("count", 10);

        if(isSelect){
            request.param("city", cityManager.getCurrentCityId());
            request.param("brand", "1");
        }

        List<CouponInfo> couponList = request.parseAsList(CouponInfo.class);

        // A null response becomes an empty list, so callers and the cache never see null.
        if (couponList == null) {
            couponList = new ArrayList<>();
        }

        mEntityCache.addAll(couponList);
        return couponList;
    }
    /**
     * 获取优惠券信息
     *
     * @throws IOException
     */
    public CouponInfo getCouponById(long couponItemId) throws IOException {
        // Looks only in the cache filled by getCouponList and getCouponByCode; an unknown id
        // throws IOException wrapping NoSuchElementException, so callers handle it like a request
        // failure.
        CouponInfo couponInfo = mEntityCache.get(couponItemId);
        if (couponInfo == null) {
            throw new IOException(new NoSuchElementException());
        }
        return couponInfo;
    }

    /**
     * verify coupon code
     * @throws IOException
     */
    public CouponInfo getCouponByCode(CharSequence couponCode) throws IOException {
        CouponInfo couponInfo= new Request().path("/coupon/validate")
                .param("code", couponCode)
                .parseAs(CouponInfo.class);

        // The code comes from the argument, so the cached entry carries the code the user entered.
        couponInfo.code = couponCode.toString();
        mEntityCache.add(couponInfo);
        return couponInfo;
    }

    /**
     * exchange coupon
     * @throws IOException
     */
    public void redeemCoupon(CharSequence couponCode) throws IOException {
        new Request().path("/coupon/exchange")
                .param("code", couponCode)
                .post();
        // Posted only when the post returns without throwing.
        EventBusUtils.post(new ExchangeCouponSuccessEvent());
    }

    public boolean selectCoupon(CouponInfo couponInfo) {

        if (canSelectCoupon(couponInfo)) {

            // put overwrites any entry with the same couponItemId.
            mSelectedCouponList.put(couponInfo.couponItemId, couponInfo);

            EventBusUtils.post(new SelectCouponUpdatedEvent(1, couponInfo));

            return true;
        } else {
            return false;
        }
    }


    public void deselectCoupon(CouponInfo couponInfo) {
        // The event is posted even if the coupon was not selected.
        mSelectedCouponList.remove(couponInfo.couponItemId);

        EventBusUtils.post(new SelectCouponUpdatedEvent(2, couponInfo));
    }

    public List<CouponInfo> getSelectedCouponList(){
        List<CouponInfo> list = new ArrayList<CouponInfo>();
        for (Map.Entry<Long, CouponInfo> entry : mSelectedCouponList.entrySet()) {
            list.add(entry.getValue());
        }
        return list;
    }

    public int getAllCouponNumber(){
        return getSelectedCouponList().size();
    }

    public int getGoodsCouponNumber(){
        // Goods coupons are those with isLimitDish above 0.
        int sum = 0;

        for (CouponInfo couponInfo : getSelectedCouponList()) {
            if(couponInfo.isLimitDish > 0){
                sum++;
            }
        }

        return sum;
    }

    public int getCrashCouponNumber(){
        // Cash coupons are the rest, e.g. 3 selected with 1 goods coupon gives 2.
        return getAllCouponNumber() - getGoodsCouponNumber();
    }

    public boolean isCouponSelected(long code) {
        return mSelectedCouponList.get(code) != null;
    }

    public void clearSelectedCouponList() {
        // Loops over the copy that getSelectedCouponList builds, so removing from the map inside
        // deselectCoupon does not disturb the iteration.
        for (CouponInfo couponInfo : getSelectedCouponList()) {
            deselectCoupon(couponInfo);
        }
    }

    @SuppressWarnings("SimplifiableIfStatement")
    private boolean canSelectCoupon(CouponInfo newCoupon) {
        // 判断已选择的券是否有同一张券，若有，则比较限制数量
        int usedCount = 0;
        // With limit 2, one selected coupon of the same couponId leaves usedCount at 1 and passes;
        // a second one raises it to 2 and refuses. A limit of 0 skips this check.
        for (CouponInfo couponInfo : getSelectedCouponList()) {
            if (couponInfo.couponId == newCoupon.couponId && newCoupon.limit != 0) {
                usedCount += 1;
                if (usedCount >= newCoupon.limit) {
                    ToastUtils.showFailureToast("此券每单仅限使用" + newCoupon.limit + "张");
                    return  false;
                }
            }
        }

        //判断每单共有多少券
        if(limitRule.maxUseNum != 0 && getAllCouponNumber() >= limitRule.maxUseNum){
            ToastUtils.showFailureToast("每单兑换券仅限使用" + limitRule.maxUseNum + "张");
            return false;
        }

        //判断每单兑换券中现金券有多少
        if(newCoupon.isLimitDish == 0 && limitRule.cashMaxUseNum != 0
                && getCrashCouponNumber() >= limitRule.cashMaxUseNum){
            ToastUtils.showFailureToast("现金兑换券仅限使用" + limitRule.cashMaxUseNum + "张");
            return false;
        }

        //判断每单兑换券中商品券有多少
        if(newCoupon.isLimitDish > 0 && limitRule.goodsMaxUseNum != 0
                && getGoodsCouponNumber() >= limitRule.goodsMaxUseNum){
            ToastUtils.showFailureToast("菜品兑换券仅限使用" + limitRule.goodsMaxUseNum + "张");
            return false;
        }

        //判断是否是新用户
        if(!mUserManager.getIsNew() && newCoupon.isInit > 0 ){
            ToastUtils.showFailureToast("此券仅限新用户使用");
            return false;
        }


        //商品券判断所选商品中是否有该商品
        if(newCoupon.isLimitDish > 0 && ordermanager.getDishItemByIds((newCoupon.limitItemList)) == null){
            ToastUtils.showFailureToast("此券仅限指定菜品使用");
            return false;
        }
        // Refused when the order's dish total is below minimumAmount.
        if(ordermanager.getTotalDishPrice() < newCoupon.minimumAmount){
            ToastUtils.showFailureToast("此券" + newCoupon.minimumAmount + "元起用");
            return false;
        }

        return true;
    }


}
