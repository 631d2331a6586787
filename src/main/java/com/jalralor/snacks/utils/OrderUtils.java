/*
 * Holds an order status constant and adds up the dish quantities of an order detail; for example,
 * counts 2 and 3 give 5.
 */
package com.jalralor.snacks.utils;

import com.jalralor.snacks.entity.OrderDetailInfo;
import com.jalralor.snacks.entity.OrderDishItem;

public class OrderUtils {
    //是否在等待网上支付状态
    public final static int WAIT_PAY=1;

    public static int getTotalCount(OrderDetailInfo orderInfo) {
        int total = 0;
        // orderInfo and its dishs list must be non-null; an empty list gives 0.
        for (OrderDishItem item : orderInfo.dishs) {
            total += item.count;
        }
        return total;
    }
   
}
