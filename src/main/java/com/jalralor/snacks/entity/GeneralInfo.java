/*
 * Groups app-wide settings in one object with no logic. It holds reminder values, the menu list,
 * banner and ad links, delivery fee brackets, opening state with a countdown, share texts and
 * closed-store content. ifService starts true, and shareContent starts as an empty ShareContent
 * rather than null.
 */
package com.jalralor.snacks.entity;

import java.util.List;

public class GeneralInfo {
    // 通知消息
    public int noticeRemind;
    // 优惠券消息
    public int couponRemind;
    // 订单消息
    public int orderRemind;
    // 邮件消息
    public int mailRemind;
    /**
     * 为你推荐中字显示
     */
    public int isNew;
    /**
     * Uses the same Menu class that DatabaseHelper stores as a table.
     */
    public List<Menu> menus;
    // 广告位
    public String startWebUrl;
    public String startUrl;
    // 首页广告
    public String bannerImage;
    public String bannerTitle;
    public String   bannerImageLink;
    /**
     * 免配送费 字段
     */
    public int      deliveryFee;
    public String   startMoney;
    //未开始营业url
    public String   notOpenUrl;
    public String   notOpenWebUrl;
    //顾客所在地方配送范围之外url
    public String   notServiceUrl;
    public String   notServiceWebUrl;
    public String   shareUrl;
    public String   helpCenterUrl;
    //积分商城
    public String   pointsUrl;
    //钱包
    public String   walletUrl;
    /**
     * 配送时间
     */
    public int leftHour;
    public int leftMinite;
    public int leftSecond;
    /**
     * 是否营业
     */
    public boolean ifOpen;
    /**
     * 是否在配送范围里
     */
    public boolean ifService = true;
    public String  tip;
    public String  openTimeTips;
    // 分享
    public String shareTitle;
    public String shareWeixin;
    public String shareWeibo;
    public String shareSms;
    public String shareImage;
    // 闭店
    public String   closedTitle;
    public String   closedImage;
    public String   closedImageLink;
    public String[] closedInfo;
    public String customerPhone;
    public long   nowTime;
    
    /**
     * Each FeeDes is a start-to-end bracket with the fee charged for it.
     */
    public List<FeeDes> deliveryFeeExpresses;
    public String deliveryFeeDescUrl;
    /**
     * An inner class, so each instance keeps a reference to its GeneralInfo.
     */
    public class FeeDes{
        public double start;
        public double end;
        public double fee;
    }
    
    /**
     * Created when the object is built, so reading its fields is null-safe until shareContent is
     * set to null.
     */
    public ShareContent shareContent = new ShareContent();
    public class ShareContent{
        public String shareTitle;
        public String shareUrl;
        public String shareWeixin;
        public String shareWeibo;
        public String shareImage;
        public String callbackUrl;
        public String webViewUrl;
    }
}
