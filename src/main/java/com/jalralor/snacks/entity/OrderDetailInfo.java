/*
 * An order's full detail: status and pay-type codes, contact and address, dishes, coupons, fees
 * and policies. It turns the status and pay type into Chinese labels and computes a total from the
 * original price minus coupon and discount. getDishList and getCouponList merge the dishes from
 * type-2 policies and the coupons from type-1 policies into the plain lists.
 */
package com.jalralor.snacks.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OrderDetailInfo implements Serializable {
    /**
     * These codes match cases in getOrderStatusString, which also labels 3 and 11 to 21 without
     * constants.
     */
    public static final int STATUS_NOT_PAID        = 1;
    public static final int STATUS_WAIT_FOR_CONFIRM    = 2;
    public static final int STATUS_PREPARING    = 4;
    public static final int STATUS_DELIVERING    = 5;
    public static final int STATUS_CANCEL        = 6;
    /**
     * Has the same value as STATUS_WAIT_FOR_CONFIRM, so orderStatus alone cannot tell the two
     * apart.
     */
    public static final int STATUS_PAID    = 2;
    public static final int STATUS_DONE            = 10;
    
    // 支付类型
    public static final int PAY_TYPE_CASH   = 1;
    /**
     * getpayType gives its own label only to 2, 4 and 8. Cash (1), web Alipay (3) and any other
     * value fall to the pay-on-delivery label.
     */
    public static final int PAY_TYPE_ALIPAY_APK = 2;
    public static final int PAY_TYPE_ALIPAY_WEB = 3;
    public static final int PAY_TYPE_WECHAT = 4;
    public static final int PAY_TYPE_COUPON = 8;
    /**
     * 订单状态
     */
    public int    orderStatus;
    /**
     * 订单号
     */
    public String orderNo;
    /**
     * 用户名
     */
    public String username;
    /**
     * 地址
     */
    public String address;
    /**
     * 手机号
     */
    public String telnum;
    /**
     * 订单要求
     */
    public String requirement;
    /**
     * 点单时间
     */
    public String createTime;
    /**
     * 派送时间
     */
    public String expectedTime;
    /**
     * 菜品列表
     */
    public List<OrderDishItem> dishs;
    /**
     * 配送信息
     */
    public DeliveryInfo       deliveryInfo;
    /**
     * 使用优惠券金额
     * */
    public double couponFee;
    /**
     * 现金支付金额
     */
    public double cashFee;
    /**
     * 是否过期
     */
    public boolean ifOutTime;
    /**
     * 原价
     */
    public double oriPrice;
    
    /**
     * 折扣金额
     */
    public double discountFee;
    public double walletFee;
    public double wallet;

    public double onlineFee;
    public double pointsFee;
    public int points;
    public double deliveryFee;
    /**
     * 支付方式，见PAY_TYPE_*
     */
    public int    payType;
    
    public boolean ifComment;
    /**
     * 快送 1 普送 0 订单
     */
    public int rate;
    
    public int dishCount;
    
    public String customerPhone;
    
    /**
     * An expired order reads "已过期" whatever its status; otherwise the label comes from
     * getOrderStatusString.
     */
    public String formatOrderStatus() {
    	String ret;
    	if (ifOutTime) {
    		// 已过期
    		ret = "已过期";
    	} else {
    		ret = getOrderStatusString(orderStatus);
    	}
    	return ret;
    }
    
    /**
     * Each Policy can add dishes (type 2) or coupons (type 1) to the merged lists.
     */
    public List<Policy> policy;
    
    /**
     * Codes 4 and 12 share the same label. Codes not listed, such as 7, return an empty string.
     */
    @Deprecated
    public static String getOrderStatusString(int orderStatus){
        String orderStatusContent = "";
        switch (orderStatus) {
    	    case 1:
    	        orderStatusContent = "待支付";
    	        break;
    	    case 2:
    	        orderStatusContent = "等待客服电话确认";
    	        break;
    	    case 3:
    	        orderStatusContent = "支付中";
    	        break;
    	    case 4:
    	        orderStatusContent = "备餐中";
    	        break;
    	    case 5:
    	        orderStatusContent = "配送中";
    	        break;
    	    case 6:
    	        orderStatusContent = "取消订单";
    	        break;
    	    case 10:
                orderStatusContent = "交易成功";
                break;
    	    case 11:
                orderStatusContent = "支付成功，等待客服电话确认";
                break;
    	    case 12:
                orderStatusContent = "备餐中";
                break;
    	    case 13:
    	    	orderStatusContent = "送货中";
    	    	break;
    	    case 14:
    	    	orderStatusContent = "等待退款";
    	    	break;
    	    case 20:
    	    	orderStatusContent = "退款完成";
    	    	break;
    	    case 21:
    	    	orderStatusContent = "交易失败";
    	    	break;
            default:
                break;
        }
       return orderStatusContent;
   }
    
    @Deprecated
    private static String getpayType(int paytype){
        String s ;
        switch (paytype) {
            case PAY_TYPE_ALIPAY_APK:
                s = "支付宝";
                break;
            case PAY_TYPE_WECHAT:
                s = "微信";
                break;
            case PAY_TYPE_COUPON:
                s = "兑换券";
                break;
            default:
                s = "餐到付款";
                break;
        }
        
        return s;
    }
    
    /**
     * An unpaid order (status 1) shows "待支付" instead of a method. For example, status 5 with
     * payType 3 returns "餐到付款".
     */
    public static String getPayType(int orderstatus, int paytype){
        return orderstatus == STATUS_NOT_PAID ? "待支付" : getpayType(paytype);
    }
    
    /**
     * Clamps at zero and ignores the cash, wallet, points and delivery fees. For example, oriPrice
     * 30 with couponFee 20 and discountFee 15 gives -5, which is returned as 0.
     */
    public double getTotalFee() {
        double totalFee = oriPrice - couponFee - discountFee;
        if (totalFee < 0) {
            totalFee = 0;
        }
        return totalFee;
    }
    
    //获取所有的菜品信息
    //还有满赠的菜品
    public List<OrderDishItem> getDishList(){
    	// Returns a new list on each call: the plain dishes first, then the dishes of every type-2
    	// policy. Null lists are skipped, so the result is never null.
    	List<OrderDishItem> dishList = new ArrayList<OrderDishItem>();
    	if(dishs!=null){
    		dishList.addAll(dishs);
    	}
    	if(policy!=null){
	    	for(Policy item : policy){
				if(item.type == 2){
					if(item.dishs!=null){
						dishList.addAll(item.dishs);
					}
				}
	        }
    	}
    	
    	return dishList;
    }
    
    //获取所有的优惠券信息
    //还有满赠的优惠券
    public List<CouponInfo> getCouponList(){
    	// Builds a new list on each call: the plain coupons first, then the coupons of every
    	// type-1 policy. Null lists are skipped, so the result is never null.
    	List<CouponInfo> couponList = new ArrayList<CouponInfo>();
    	if(coupons!=null){
    		couponList.addAll(coupons);
    	}
    	if(policy!=null){
    		 for (Policy item : policy) {
    	        	if(item.type==1){
    	        		if(item.coupons!=null){
    	        			couponList.addAll(item.coupons);
    	        		}
    	        	}
    	     }
    	}
    	
        return couponList;
    }
    
    /**
     * Declared after the methods but read by getCouponList, which treats null as empty.
     */
    public List<CouponInfo> coupons;
    
}
