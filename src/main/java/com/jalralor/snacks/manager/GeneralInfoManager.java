/*
 * Caches the server's app config and derives from it delivery fees, page links, share data,
 * opening state and unread-reminder flags. The getters that read the config return an empty, zero,
 * false or null value while no config is loaded. Menu categories are held in memory and mirrored
 * to a database table, and the database serves reads when memory is empty. Opening time and
 * service range come from a separate request held in their own field. Config, menu and open-time
 * changes are announced through EventBusUtils events.
 */
package com.jalralor.snacks.manager;

import com.j256.ormlite.dao.Dao;
import com.jalralor.libs.network.Request;
import com.jalralor.skel.event.EventBusUtils;
import com.jalralor.skel.utils.StringUtils;
import com.jalralor.snacks.database.DatabaseHelper;
import com.jalralor.snacks.entity.GeneralInfo;
import com.jalralor.snacks.entity.Menu;
import com.jalralor.snacks.entity.OpenTimeInfo;
import com.jalralor.snacks.entity.ShareInfo;
import com.jalralor.snacks.event.GeneralInfoUpdatedEvent;
import com.jalralor.snacks.event.GeneralMenuUpdateEvent;
import com.jalralor.snacks.event.MessageNumberUpdateEvent;
import com.jalralor.snacks.event.OpenTimeInfoChangedEvent;
import com.jalralor.utils.Logger;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

@EBean(scope = EBean.Scope.Singleton)
public class GeneralInfoManager {

    /**
     * Loaded once by getAppConfig and kept until clearGeneralInfo; null means not loaded.
     */
    GeneralInfo mGeneralInfo = null;

    /** Unread feedback replies: the old "my" menu's feedback badge (HostFragment). */
    public int suggestRemind;

    @Bean
    UserManager mUserManager;
    
    @Bean
	PlaceOrderManager mPlaceOrderManager;
    
    /**
     * In-memory menu categories; null until fetched and again after clearMenuList.
     */
    List<Menu> menus;
    
    

    public GeneralInfo getAppConfig() throws IOException {

        // Only fetches when nothing is cached, but isNew is pushed to UserManager and the update
        // event is posted on every call, cached or not. A failed request throws before either step
        // and leaves the field null.
        if (mGeneralInfo == null) {
            mGeneralInfo = new Request()
                    .path("/app_config")
                    .parseAs(GeneralInfo.class);
        }

        mUserManager.updateisNew(mGeneralInfo.isNew);

        EventBusUtils.post(new GeneralInfoUpdatedEvent());

        return mGeneralInfo;
    }

    /**
     * 获取菜单，并且存入数据库
     */
    public List<Menu> getMenuFromNet() throws IOException {

        // Stored menus from memory or the database, when non-empty, are returned without a
        // request; the update event is posted on both paths.
        if(getMenuList() != null && getMenuList().size()>0){

        	EventBusUtils.post(new GeneralMenuUpdateEvent());
            return getMenuList();
        }

        menus = new Request()
                .path("/dish/cate_list")
                .parseAsList(Menu.class);

        // A row that fails to save is logged and skipped; the fetched list is still returned
        // whole.
        for(Menu menu : menus){
            try {
            	Database.createOrUpdate(menu);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        EventBusUtils.post(new GeneralMenuUpdateEvent());
        
        return menus;
    }

    public List<Menu> getMenuList(){

        if(menus!=null){
            return menus;
        }
        
        // This local variable shadows the field, so database rows are not kept in memory and every
        // call queries again while the field is null; null, not an empty list, means nothing is
        // stored.
        List<Menu> menus;
        try {
            menus = Database.getAll();
            if(menus!=null && menus.size()>0){
                return menus;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        
        return null;
    }

    /**
     * 清除菜单
     */
    public void clearMenuList(){
        if(mGeneralInfo!=null){
            mGeneralInfo.menus = null;
        }
        menus = null;
        try {
            // Deletes every row, so the next getMenuFromNet goes to the server.
            Database.clear();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获得当前菜品总价对应的配送费
     */
    public double getDeliveryFee() {
        if (mGeneralInfo != null) {
        	float dishFee = mPlaceOrderManager.getTotalDishPrice();
            for (GeneralInfo.FeeDes feeDes : mGeneralInfo.deliveryFeeExpresses) {
                // Both bounds are inclusive and the first matching range wins: with ranges 0 to 20
                // at fee 5 and 20 to 50 at fee 3, a total of 20.0 gets 5. No match gives 0.
                if (dishFee >= feeDes.start && dishFee <= feeDes.end) {
                    return feeDes.fee;
                }
            }
        }
        return 0;
    }

    /**
     * 返回配送费描述链接
     */
    public String getDeliveryFeeDescriptionUrl() {
        return (mGeneralInfo != null) ? mGeneralInfo.deliveryFeeDescUrl : "";
    }

    /**
     * 返回客服电话
     */
    public CharSequence getServicePhone() {

        return ((mGeneralInfo == null) ? "" : mGeneralInfo.customerPhone);
    }

    /**
     * 返回帮助中心链接
     */
    public String getHelpCenterUrl() {
        return ((mGeneralInfo == null) ? "" : mGeneralInfo.helpCenterUrl);
    }

    /**
     * 返回钱包使用说明链接
     */
    public String getWalletUrl() {

        return ((mGeneralInfo == null) ? "" : mGeneralInfo.walletUrl);
    }

    /**
     * 返回点数使用说明链接
     */
    public String getPointsUrl() {

        return ((mGeneralInfo == null) ? "" : mGeneralInfo.pointsUrl);
    }

    /**
     * 返回未营业时展示的链接
     */
    public String getNotOpenUrl() {

        return ((mGeneralInfo == null) ? "" : mGeneralInfo.notOpenUrl);
    }

    /**
     * 返回未营业时展示的网页链接
     */
    public String getNotOpenWebUrl() {
        return ((mGeneralInfo == null) ? "" : mGeneralInfo.notOpenWebUrl);
    }

    /**
     * 返回不在服务范围时展示的链接
     */
    public String getNotServiceUrl() {
        return ((mGeneralInfo == null) ? "" : mGeneralInfo.notServiceUrl);
    }

    /**
     * 返回不在服务范围时展示的网页链接
     */
    public String getNotServiceWebUrl() {
        return ((mGeneralInfo == null) ? "" : mGeneralInfo.notServiceWebUrl);
    }

    /**
     * 返回分享所需信息
     */
    public ShareInfo getShareInfo() {
        // Always a new object; without a config its fields keep ShareInfo's defaults.
        ShareInfo shareInfo = new ShareInfo();
        if (mGeneralInfo != null) {
            shareInfo.shareSms = mGeneralInfo.shareSms;
            shareInfo.shareTitle = mGeneralInfo.shareTitle;
            shareInfo.shareUrl = mGeneralInfo.shareUrl;
            shareInfo.shareWeibo = mGeneralInfo.shareWeibo;
            shareInfo.shareWeixin = mGeneralInfo.shareWeixin;
        }
        return shareInfo;
    }

    private static class Database {

        private static Dao getDao() throws SQLException {
            Dao<Menu, Long> dao = DatabaseHelper.getInstance().getDao(Menu.class);
            // ORMLite's object cache is turned on for the DAO, which is fetched from the shared
            // helper on each call.
            dao.setObjectCache(true);

            return dao;
        }

        public static List<Menu> getAll() throws SQLException {
            return getDao().queryForAll();
        }

        public static Menu getById(long id) throws SQLException {
            return (Menu) getDao().queryForId(id);
        }

        public static void deleteById(long id) throws SQLException {
            getDao().deleteById(id);
        }

        public static void createOrUpdate(Menu item) throws SQLException {
            getDao().createOrUpdate(item);
        }

        public static void clear() throws SQLException {
            getDao().deleteBuilder().delete();
        }
    }

    /**
     * 返回分享所需文案
     */
    public GeneralInfo.ShareContent getShareContent() {
        // Without a config, a new GeneralInfo supplies its default shareContent.
        return ((mGeneralInfo == null) ? new GeneralInfo().shareContent : mGeneralInfo.shareContent);
    }

    /**
     * 返回起送金额
     */
    public int getStartMoney() {
        // startMoney is parsed with StringUtils.toInt; without a config the minimum is 0.
        return (mGeneralInfo != null) ? StringUtils.toInt(mGeneralInfo.startMoney) : 0;
    }

    /**
     * 是否营业
     */
    public boolean getIsOpen() {
        // Reads the config's flag, whereas getIfOpen reads the separately fetched open-time info.
        return mGeneralInfo != null ? mGeneralInfo.ifOpen : false;
    }

    public void clearGeneralInfo() {
        mGeneralInfo = null;
    }

    /**
     * 获取closedInfo
     */
    public String[] getClosedInfo() {
        return mGeneralInfo != null ? mGeneralInfo.closedInfo : null;
    }

    /**
     * 获取toOpenInfo
     */
    public String getToOpenInfo() {
        return mGeneralInfo != null ? mGeneralInfo.openTimeTips : null;
    }

    /**
     * 获取closedImageLink
     */
    public String getClosedImageLink() {
        return mGeneralInfo != null ? mGeneralInfo.closedImageLink : null;
    }

    /**
     * 获取是否在服务范围内
     */
    public boolean getIsService() {
        // Reads a default OpenTimeInfo until updateOpenTimeInfo has succeeded.
        return getOpenTimeInfo().ifService;
    }

    /**
     * 是否正常营业
     */
    public boolean getIfOpen() {

        return getOpenTimeInfo().ifOpen;
    }

    /**
     * 展示优惠券
     */
    public boolean getCouponRemind() {
        return mGeneralInfo != null && mGeneralInfo.couponRemind > 0;
    }

    /**
     * 清楚优惠券展示
     */
    public void clearCouponRemind() {
        // Requires a loaded config; with none, this dereference throws NullPointerException.
        mGeneralInfo.couponRemind = 0;
    }

    /**
     * @return 展示消息提示
     */
    public boolean getNesRemind() {
        return mGeneralInfo != null && mGeneralInfo.noticeRemind > 0;
    }

    public void minusNewsRemind() {
        // Never takes the count below zero; the event is posted only when a decrement happens,
        // carrying 1 here and 2 in minusNewsPrivate.
        if (mGeneralInfo != null && mGeneralInfo.noticeRemind > 0) {
            mGeneralInfo.noticeRemind--;
            EventBusUtils.post(new MessageNumberUpdateEvent(1));
        }
    }

    /**
     * @return 展示短消息提示
     */
    public boolean getMailRemind() {
        return mGeneralInfo != null && mGeneralInfo.mailRemind > 0;
    }

    public void minusNewsPrivate() {
        if (mGeneralInfo != null && mGeneralInfo.mailRemind > 0) {
            mGeneralInfo.mailRemind--;
            EventBusUtils.post(new MessageNumberUpdateEvent(2));
        }
    }

    public boolean getNotificationRemind() {
        // True when either mail or notice reminders are pending; order and coupon counts are not
        // included.
        return getMailRemind() || getNesRemind();
    }

    /**
     * @return 展示待结算提示
     */
    public boolean getOrderRemind() {
        return mGeneralInfo != null && mGeneralInfo.orderRemind > 0;
    }

    private OpenTimeInfo mOpenTimeInfo;

    public void updateOpenTimeInfo() {
        try {
            // On failure the previous info is kept and no event is posted.
            mOpenTimeInfo = new Request()
                    .path("/home/openTime")
                    .parseAs(OpenTimeInfo.class);
            EventBusUtils.post(new OpenTimeInfoChangedEvent());
        } catch (IOException e) {
            Logger.e("tag", e);
        }
    }

    public OpenTimeInfo getOpenTimeInfo() {

        return mOpenTimeInfo != null ? mOpenTimeInfo : new OpenTimeInfo();
    }
}
