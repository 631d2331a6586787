/*
 * Keeps the cart as OrderDishItem rows in a local ORMLite table keyed by dish id, and the current
 * order number in memory. Every count change goes through setDishCount, which writes the row, or
 * deletes it at zero, and posts an OrderDishUpdatedEvent. clear empties the table, the selected
 * coupons and OrderManager's cached order, then posts OrderDishClearedEvent. getAllPrice applies
 * the selected dish and delivery coupons to the dish total and adds the delivery fee from
 * GeneralInfoManager. checkDishes has the server refresh the cart's dishes and sorts them into
 * UnSailDishes lists, while database errors are logged and read as an empty cart or count zero.
 */
package com.jalralor.snacks.manager;

import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.jalralor.libs.network.Request;
import com.jalralor.skel.event.EventBusUtils;
import com.jalralor.snacks.database.DatabaseHelper;
import com.jalralor.snacks.entity.CouponInfo;
import com.jalralor.snacks.entity.DishInfo;
import com.jalralor.snacks.entity.OrderDishItem;
import com.jalralor.snacks.entity.UnSailDishes;
import com.jalralor.snacks.event.OrderDishClearedEvent;
import com.jalralor.snacks.event.OrderDishUpdatedEvent;
import com.jalralor.utils.Logger;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.json.JSONArray;

@EBean(scope = EBean.Scope.Singleton)
public class PlaceOrderManager {

    public final static String TAG = PlaceOrderManager.class.getName();

    @Bean
    DishManager mDishManager;

    @Bean
    CouponManager mCouponManager;

    @Bean
    GeneralInfoManager mGeneralInfoManager;

    @Bean
    OrderManager mOrderManager;

    /**
     * Fetches one DAO from DatabaseHelper on first use and reuses it for every helper, and a row's
     * id is its dish id.
     */
    private static class Database {
        private static Dao<OrderDishItem, Long> sDao = null;

        private static Dao getDao() throws SQLException {
            if (sDao == null) {
                sDao = DatabaseHelper.getInstance().getDao(OrderDishItem.class);
            }
            return sDao;
        }

        public static List<OrderDishItem> getAll() throws SQLException {
            return getDao().queryForAll();
        }

        public static OrderDishItem getById(long dishId) throws SQLException {
            return (OrderDishItem) getDao().queryForId(dishId);
        }

        public static void deleteById(long dishId) throws SQLException {
            getDao().deleteById(dishId);
        }

        public static void createOrUpdate(OrderDishItem item) throws SQLException {
            getDao().createOrUpdate(item);
        }

        public static void clear() throws SQLException {
            // The delete builder has no where clause, so every row is removed.
            getDao().deleteBuilder().delete();
        }
    }

    /**
     * Null until OrderManager.createOrder stores the server's number, and reset by clear.
     */
    String mOrderNo = null;

    /**
     * 设置订单编号
     * 
     * @param orderNo
     */
    public void setOrderNo(String orderNo) {
        mOrderNo = orderNo;
    }

    /**
     * 获取订单编号
     * 
     * @return
     */
    public String getOrderNo() {
        return mOrderNo;
    }

    /**
     * 添加菜单到订单列表中
     * 
     * @param dishId
     *            菜单ID
     */
    public void addDish(long dishId) {
        addDish(dishId, 1);
    }

    /**
     * 添加菜单到订单列表中
     * 
     * @param dishId
     *            菜单ID
     * @param count
     *            菜单数量
     */
    public void addDish(long dishId, int count) {
        changeDishCount(dishId, count);
    }

    /**
     * 订单中删除某一菜单
     * 
     * @param dishId
     */
    public void deleteDish(long dishId) {
        deleteDish(dishId, 1);
    }

    /**
     * 订单中删除某一菜单
     * 
     * @param dishId
     * @param count
     */
    public void deleteDish(long dishId, int count) {
        // The row is deleted only when the result is exactly 0, e.g. count 2 minus 1 stores 1,
        // while count 1 minus 1 deletes it.
        changeDishCount(dishId, -count);
    }

    /**
     * 设置订单中某一菜单的数量
     * 
     * @param dishId
     * @param count
     */
    public void setDishCount(long dishId, int count) {
        try {
            // The event is posted for a removal too, carrying count 0.
            if (count == 0) {
                Database.deleteById(dishId);
                EventBusUtils.post(new OrderDishUpdatedEvent(dishId, count));
            } else {
                OrderDishItem item = Database.getById(dishId);
                // A dish new to the cart is built from DishManager's data, with its name and
                // current price copied into the row.
                if (item == null) {
                    DishInfo dishInfo = mDishManager.getByDishId(dishId);
                    item = new OrderDishItem(dishId, count, dishInfo.dishName, dishInfo.getPrice());
                } else {
                    // An existing row keeps its stored name and unit price, and only its count
                    // changes.
                    item.count = count;
                }
                Database.createOrUpdate(item);
                EventBusUtils.post(new OrderDishUpdatedEvent(dishId, count));
            }
        } catch (SQLException e) {
            // On a database error no event is posted, so listeners keep the old count.
            Logger.e(TAG, e);
        }
    }

    /**
     * 获取当前订单某一菜单的数量
     * 
     * @param dishId
     * @return
     */
    public int getDishCount(long dishId) {
        try {
            OrderDishItem item = Database.getById(dishId);
            if (item != null) {
                return item.count;
            }
        } catch (SQLException e) {
            Logger.e(TAG, e);
        }
        // Both a missing row and a database error give 0.
        return 0;
    }

    /**
     * 清除订单信息
     */
    public void clear() {
        try {
            // The number is reset before the table is cleared, so it is gone even when
            // Database.clear throws and the steps after it are skipped.
            mOrderNo = null;
            Database.clear();
            mCouponManager.clearSelectedCouponList();
            // 清除套餐、优惠券之后需要清除order缓存
            mOrderManager.clearCacheOrder();
            // Posted only if every clearing step succeeded.
            EventBusUtils.post(new OrderDishClearedEvent());
        } catch (SQLException e) {
            Logger.e(TAG, e);
        }
    }

    /**
     * 获取当前订单的菜单列表
     * 
     * @return
     */
    public List<OrderDishItem> getDishList() {
        List<OrderDishItem> dishList;
        try {
            dishList = Database.getAll();
        } catch (SQLException e) {
            Logger.e(TAG, e);
            // A database failure looks like an empty cart to callers.
            dishList = new ArrayList<OrderDishItem>();
        }
        return dishList;
    }

    /**
     * 根据id获取某一菜单的实例
     * 
     * @param dishId
     * @return
     */
    public OrderDishItem getDishItemById(long dishId) {
        OrderDishItem dishItem = null;
        try {
            dishItem = Database.getById(dishId);
        } catch (SQLException e) {
            Logger.e(TAG, e);
        }
        return dishItem;
    }

    /**
     * Returns the first id, in array order, that has a cart row, and null for a null array or no
     * match.
     */
    public OrderDishItem getDishItemByIds(long[] dishQuFenSetItemIds) {
        // 找到其中一个之后就直接返回
        if (dishQuFenSetItemIds != null) {
            for (int i = 0; i < dishQuFenSetItemIds.length; i++) {
                OrderDishItem dishItem = getDishItemById(dishQuFenSetItemIds[i]);
                if (dishItem != null) {
                    return dishItem;
                }
            }
            return null;
        }
        return null;
    }

    /**
     * 获取当前订单菜单的总个数
     * 
     * @return
     */
    public int getTotalCount() {
        List<OrderDishItem> allDish = getDishList();
        return getTotalCount(allDish);
    }

    /**
     * 获取当前订单菜单的总个数
     * 
     * @param allDish
     * @return
     */
    public int getTotalCount(List<OrderDishItem> allDish) {
        // Sums counts, not rows, so 2 of one dish and 3 of another give 5.
        int result = 0;
        for (OrderDishItem item : allDish) {
            result += item.count;
        }
        return result;
    }

    /**
     * 获取当前订单的总价
     * 
     * @return
     */
    public double getTotalPrice() {
        List<OrderDishItem> allDish = getDishList();
        // Includes coupons and the delivery fee, unlike getTotalDishPrice.
        return getAllPrice(allDish);
    }

    /**
     * 获取当前订单菜单的总价
     * 
     * @return
     */
    public float getTotalDishPrice() {
        return getTotalDishPrice(getDishList());
    }

    /**
     * 获取总价：菜单总价 + 配送费 - 使用的优惠券
     * 
     * @param orderDishItemList
     * @return
     */
    public double getAllPrice(List<OrderDishItem> orderDishItemList) {

        // Coupon amounts are handled as negative numbers added to totals, and finalPrice is
        // written on each selected non-delivery coupon as the amount it actually took off.
        double totalPrice = getTotalDishPrice(orderDishItemList);

        // When the dish total is 0 or less, the block below is skipped, no coupon is touched and
        // the full fee is charged.
        double deliviryPrice = mGeneralInfoManager.getDeliveryFee();
        double deliveryCoupon = 0;
        double temp = 0;
        double tm = 0;
        // 菜品优惠券优先
        Map<OrderDishItem, Double> itemDishPriceMap = getItemDishPriceMap(orderDishItemList);
        double couponEnalePrice = 0;
        if (totalPrice > 0) {
            for (CouponInfo couponInfo : mCouponManager.getSelectedCouponList()) {
                if (couponInfo.isDelivery != 1) {
                    couponInfo.finalPrice = couponInfo.newPrice;
                    // Worked case: dish A 20 and dish B 10, coupon newPrice -25 limited to A. A
                    // gives temp -5, so the coupon's rest is -5 and A leaves the map. finalPrice
                    // is -25 - (-5) = -20, and the total becomes 30 - 20 = 10.
                    if (couponInfo.isLimitDish > 0) {
                        long[] limitdishes = couponInfo.limitItemList;
                        double dishTotalPrice = 0;
                        couponEnalePrice = couponInfo.newPrice;
                        for (int i = 0; i < orderDishItemList.size(); i++) {
                            if (couponEnalePrice >= 0)
                                break;// 如果大于0，则说明优惠券被使用完
                            if (isInArray(limitdishes, orderDishItemList.get(i).dishId)) {
                                Double d = itemDishPriceMap.get(orderDishItemList.get(i));
                                dishTotalPrice = (d == null) ? 0 : d;
                                temp = dishTotalPrice;
                                temp += couponEnalePrice;
                                // The coupon is smaller than the line, so the line keeps the
                                // remainder and the coupon is used up.
                                if (temp > 0) {
                                    itemDishPriceMap.put(orderDishItemList.get(i), temp);
                                    couponEnalePrice = 0;
                                } else {
                                    // The coupon covers the whole line, so the line leaves the map
                                    // and the coupon's unused part shrinks by its price.
                                    couponEnalePrice += dishTotalPrice;
                                    itemDishPriceMap.remove(orderDishItemList.get(i));
                                }
                            }
                        }
                        // 如果不足抵消的话
                        if (couponEnalePrice < 0) {
                            couponInfo.finalPrice = couponInfo.newPrice - couponEnalePrice;
                        } else {
                            couponInfo.finalPrice = couponInfo.newPrice;
                        }
                    } else {
                        // Coupons without a dish limit use price rather than newPrice.
                        couponInfo.finalPrice = couponInfo.price;
                    }
                    tm = totalPrice;
                    totalPrice += couponInfo.finalPrice;
                    // tm is the total before this coupon, so when earlier coupons already brought
                    // it to 0, this coupon records 0.
                    if (tm <= 0) {
                        couponInfo.finalPrice = 0;
                    } else {
                        // The total stops at 0 and finalPrice keeps only the part used, e.g. total
                        // 8 and coupon -10 give finalPrice -8.
                        if (totalPrice < 0) {
                            totalPrice = 0;
                            // 这里应变成负数
                            couponInfo.finalPrice = -tm;
                        }
                    }

                } else {
                    // Delivery coupons only reduce the fee, never the dish total.
                    deliveryCoupon += couponInfo.price;
                }
            }
            // For example, fee 5 with a -3 delivery coupon gives 2, while a -8 coupon is clamped
            // to 0.
            deliviryPrice = mGeneralInfoManager.getDeliveryFee() + deliveryCoupon;
            if (totalPrice < 0) {
                totalPrice = 0;
            }
            if (deliviryPrice < 0) {
                deliviryPrice = 0;
            }

        }

        double allPrice = totalPrice + deliviryPrice;
        return allPrice;
    }

    private boolean isInArray(long[] limitdishes, long dishId) {
        boolean p = false;
        for (int i = 0; i < limitdishes.length; i++) {
            Log.d("result", "isinarray 执行");
            if (limitdishes[i] == dishId) {
                return true;
            }
        }
        return p;
    }

    // 获取每一个单品的价格
    private Map<OrderDishItem, Double> getItemDishPriceMap(List<OrderDishItem> orderDishItemList) {
        // Keyed by the list's own item objects, which getAllPrice uses again for its lookups.
        Map<OrderDishItem, Double> itemDishPrice = new HashMap<OrderDishItem, Double>();
        for (int i = 0; i < orderDishItemList.size(); i++) {
            float price = orderDishItemList.get(i).unitPrice;
            // The product is computed in float and then widened to double.
            double dishTotalPrice = price * orderDishItemList.get(i).count;
            Double db = new Double(dishTotalPrice);
            itemDishPrice.put(orderDishItemList.get(i), db);
        }
        return itemDishPrice;
    }

    /**
     * 
     * @return 不可出售的菜品信息
     * @throws IOException
     * @deprecated
     */
    @Deprecated
    public List<DishInfo> checkSoldOutItems() throws IOException {
        List<OrderDishItem> dishList = getDishList();
        JSONArray jsonArray = new JSONArray();
        for (OrderDishItem orderDishItem : dishList) {
            jsonArray.put(orderDishItem.dishId);
        }
        // Only dish ids are sent, not counts.
        return (new Request()).path("/order/cart_validate").param("dishId", jsonArray)
                .parseAsList(DishInfo.class);

    }

    /**
     * @return 不可出售的菜品
     * @throws IOException
     */
    public UnSailDishes checkUnItems() throws IOException {
        List<OrderDishItem> dishList = getDishList();
        JSONArray jsonArray = new JSONArray();
        for (OrderDishItem orderDishItem : dishList) {
            jsonArray.put(orderDishItem.dishId);
        }
        return (new Request()).path("/order/cart_validate_new")
                .param("dishId", jsonArray).parseAs(UnSailDishes.class);

    }

    /**
     * 请求服务器刷新购物车
     * 
     * @return
     * @throws IOException
     */
    public UnSailDishes checkDishes() throws IOException {
        List<OrderDishItem> dishList = getDishList();
        JSONArray jsonArray = new JSONArray();
        for (OrderDishItem orderDishItem : dishList) {
            jsonArray.put(orderDishItem.dishId);
        }
        UnSailDishes result = new UnSailDishes();
        List<DishInfo> comingSoon = new ArrayList<DishInfo>();// 即将上市
        List<DishInfo> soldOut = new ArrayList<DishInfo>();// 已经售完
        List<DishInfo> limitDish = new ArrayList<DishInfo>();// 超过最大限制
        List<DishInfo> limitRemoveDish = new ArrayList<DishInfo>();// 限制下架
        List<DishInfo> removeOff = new ArrayList<DishInfo>();// 下架
        // Only ids are sent, and counts are checked locally against limitRule below.
        List<DishInfo> dishInfos = (new Request()).path("/dish/refresh")
                .param("dishId", jsonArray).parseAsList(DishInfo.class);

        // The lists overlap, so one dish can be both coming soon and sold out.
        for (DishInfo dishinfo : dishInfos) {
            if (dishinfo.isComingSoon > 0) {
                comingSoon.add(dishinfo);
            }
            if (dishinfo.remainder == 0) {
                soldOut.add(dishinfo);
            }
            if (dishinfo.removeOff > 0) {
                removeOff.add(dishinfo);
            }
            if (dishinfo.limitRule != null) {
                // A limitNum of 0 puts the dish in limitRemoveDish and skips the count check.
                if (dishinfo.limitRule.limitNum == 0) {
                    limitRemoveDish.add(dishinfo);
                    continue;
                }
                // Compared with the stored cart count, e.g. limit 2 with 3 in the cart adds the
                // dish to limitDish.
                if (getDishCount(dishinfo.dishId) > dishinfo.limitRule.limitNum) {
                    limitDish.add(dishinfo);
                }
            }
        }
        result.comingSoon = comingSoon;
        result.soldOut = soldOut;
        result.limitDish = limitDish;
        result.removeOff = removeOff;
        result.limitRemoveDish = limitRemoveDish;
        return result;
    }

    // 当前订单菜品总价格
    private float getTotalDishPrice(List<OrderDishItem> orderDishItemList) {
        float totalPrice = 0;
        for (OrderDishItem orderDishItem : orderDishItemList) {
            // Summed in float, and getAllPrice widens the result to double.
            totalPrice += (orderDishItem.unitPrice * orderDishItem.count);
        }
        return totalPrice;
    }

    // 改变订单中的菜单数量
    private void changeDishCount(long dishId, int delta) {
        int count = getDishCount(dishId);
        // For example, count 3 with delta -1 stores 2, and count 1 with delta -1 deletes the row.
        setDishCount(dishId, count + delta);
    }
}
