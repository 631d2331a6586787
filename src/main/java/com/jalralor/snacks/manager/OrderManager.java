/*
 * Sends order requests to the server to list orders, fetch one order's details, cancel an order,
 * and create a real or a virtual order. Both creation methods read the cart from PlaceOrderManager
 * and the selected coupons from CouponManager. A successful createOrder stores the returned
 * details in mCachedOrder and writes the new order number back to PlaceOrderManager. A later
 * getDetailInfo for that number is then answered without a request, and the next createOrder sends
 * that number. clearCacheOrder, which PlaceOrderManager.clear calls, drops the cached details.
 */
package com.jalralor.snacks.manager;

import com.jalralor.libs.network.Request;
import com.jalralor.skel.utils.StringUtils;
import com.jalralor.snacks.entity.AddressInfo;
import com.jalralor.snacks.entity.CouponInfo;
import com.jalralor.snacks.entity.OrderDetailInfo;
import com.jalralor.snacks.entity.OrderDishItem;
import com.jalralor.snacks.entity.OrderInfo;
import com.jalralor.snacks.entity.ViturlOrderInfo;
import com.jalralor.snacks.pref.LocalInfoPref_;

import java.io.IOException;
import java.util.List;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 管理订单操作
 * 
 */
@EBean(scope = EBean.Scope.Singleton)
public class OrderManager {

    @Bean
    AddressManager addressManager;

    @Pref
    LocalInfoPref_ mPref;

    @Bean
    UserManager mUserManager;

    @Bean
    PlaceOrderManager mPlaceOrderManager;

    @Bean
    CouponManager mCouponManager;

    /**
     * 请求订单信息列表
     * 
     * @param startIndex
     *            起始的订单序号
     * @return
     * @throws IOException
     */
    public List<OrderInfo> getOrderList(int startIndex) throws IOException {
        // Pages hold 10 orders, and startIndex is the offset of the first.
        return new Request().path("/order/queryOrders").param("start", startIndex).param("count", 10)
                .parseAsList(OrderInfo.class);
    }

    /**
     * 获取订单详情信息
     * 
     * @param orderNo
     * @return
     * @throws IOException
     */
    public OrderDetailInfo getDetailInfo(CharSequence orderNo) throws IOException {

        // Only one order is cached, so a matching number is returned without a request and any
        // other number triggers /order/queryOrder.
        if (mCachedOrder != null && StringUtils.equals(mCachedOrder.orderNo, orderNo)) {
            return mCachedOrder;
        } else {
            return new Request().path("/order/queryOrder").param("orderNo", orderNo)
                    .parseAs(OrderDetailInfo.class);
        }
    }

    /**
     * 获取订单详情中的菜单列表
     * 
     * @param orderNo
     * @return
     * @throws IOException
     */
    public List<OrderDishItem> getDishListForOrder(CharSequence orderNo) throws IOException {
        // Goes through getDetailInfo, so the cached order's dishes are used when the number
        // matches.
        OrderDetailInfo detailInfo = getDetailInfo(orderNo);
        return detailInfo.dishs;
    }

    public boolean canDelete(OrderDetailInfo orderInfo) {
        // Status 1 is the only status for which this returns true.
        return orderInfo.orderStatus == 1;
    }

    /**
     * 创建订单
     * 
     * @return 订单No
     * @throws JSONException
     * @throws IOException
     */
    public String createOrder() throws JSONException, IOException {
        // Each cart line becomes one object in the dishs array, e.g. two of dish 7 become
        // {"dishId":7,"num":2}.
        JSONArray dishsJSONArray = new JSONArray();
        List<OrderDishItem> dishList = mPlaceOrderManager.getDishList();

        for (OrderDishItem orderDishItem : dishList) {
            JSONObject tempObj = new JSONObject();
            tempObj.put("dishId", orderDishItem.dishId);
            tempObj.put("num", orderDishItem.count);
            dishsJSONArray.put(tempObj);
        }

        // Only the couponItemId of each selected coupon is sent.
        JSONArray couponIdsArray = new JSONArray();
        List<CouponInfo> couponInfos = mCouponManager.getSelectedCouponList();

        for (CouponInfo couponInfo : couponInfos) {
            couponIdsArray.put(couponInfo.couponItemId);
        }

        // getDefaultAddressInfo is called once per address field and must not return null, or a
        // NullPointerException is thrown before anything is sent. The orderNo sent is the one
        // stored in PlaceOrderManager, null before any order was created. deliveryFeeType,
        // usePoints and useWallet are sent as the fixed values 1, 0 and 0.
        OrderDetailInfo orderDetailInfo = new Request()
                .path("/order/createOrder").param("dishs", dishsJSONArray)
                .param("couponItemIds", couponIdsArray).param("cityId", mPref.cityId().get())
                .param("districtId", mUserManager.getDistrictId())
                .param("address", addressManager.getDefaultAddressInfo().address)
                .param("username", addressManager.getDefaultAddressInfo().name)
                .param("telnum", addressManager.getDefaultAddressInfo().mobile)
                .param("requirement", mPref.orderExtraInfo().get())
                .param("orderNo", mPlaceOrderManager.getOrderNo())
                .param("geoLat", addressManager.getDefaultAddressInfo().geoLat)
                .param("geoLng", addressManager.getDefaultAddressInfo().geoLng)
                .param("deliveryFeeType", 1).param("usePoints", 0).param("useWallet", 0)
                .param("expectedTime", mPref.expectedTime().get()).parseAs(OrderDetailInfo.class);

        // Caching the response lets getDetailInfo answer for this number without another request.
        mCachedOrder = orderDetailInfo;
        mPlaceOrderManager.setOrderNo(orderDetailInfo.orderNo);

        return orderDetailInfo.orderNo;
    }

    /**
     * Last created or set order details, and null after clearCacheOrder.
     */
    private OrderDetailInfo mCachedOrder = null;
    /**
     * Result of the last successful createVirtureOrder, kept unchanged if a call throws.
     */
    private ViturlOrderInfo mViturlOrderInfo = null;

    /**
     * 获取虚拟订单信息
     * 
     * @return
     * @throws Exception
     */
    public ViturlOrderInfo createVirtureOrder(AddressInfo addressInfo) throws Exception {

        // Builds the same dish and coupon arrays as createOrder, but the result touches neither
        // mCachedOrder nor the stored order number.
        JSONArray dishsJSONArray = new JSONArray();
        List<OrderDishItem> dishList = mPlaceOrderManager.getDishList();

        for (OrderDishItem orderDishItem : dishList) {
            JSONObject tempObj = new JSONObject();
            tempObj.put("dishId", orderDishItem.dishId);
            tempObj.put("num", orderDishItem.count);
            dishsJSONArray.put(tempObj);
        }

        JSONArray couponIdsArray = new JSONArray();
        List<CouponInfo> couponInfos = mCouponManager.getSelectedCouponList();

        for (CouponInfo couponInfo : couponInfos) {
            couponIdsArray.put(couponInfo.couponItemId);
        }

        // With no address, 0.0 is sent for both coordinates.
        mViturlOrderInfo = new Request()
                .path("/order/virtual").param("dishs", dishsJSONArray)
                .param("couponItemIds", couponIdsArray).param("deliveryFeeType", 1)
                .param("geoLat", addressInfo == null ? 0.0 : addressInfo.geoLat)
                .param("geoLng", addressInfo == null ? 0.0 : addressInfo.geoLng)
                .parseAs(ViturlOrderInfo.class);
        return mViturlOrderInfo;
    }

    /**
     * 取消订单
     * 
     * @param orderNo
     * @throws IOException
     */
    public void cancelOrder(String orderNo) throws IOException {
        // mCachedOrder is left as it is, so getDetailInfo can still return a cached copy of a
        // cancelled order.
        new Request().path("/order/cancelOrder").param("orderNo", orderNo).post();
    }

    public void clearCacheOrder() {
        mCachedOrder = null;
    }

    public OrderDetailInfo getmCachedOrder() {
        return mCachedOrder;
    }

    public ViturlOrderInfo getmViturlOrderInfo() {
        return mViturlOrderInfo;
    }

    /**
     * Replaces the details that getDetailInfo and getmCachedOrder return.
     */
    public void setmCachedOrder(OrderDetailInfo mCachedOrder) {
        this.mCachedOrder = mCachedOrder;
    }
}
