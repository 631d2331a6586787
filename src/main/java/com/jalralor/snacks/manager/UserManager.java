/*
 * Keeps the current user's profile as a cached UserInfo, backed by a serialized copy stored
 * through Pref under PREF_KEY. Separate LocalInfoPref_ fields hold the name, phone, address,
 * district and session id when no profile exists. getUserInfo loads the stored object on first
 * access and fills its empty name, phone, address and session fields from those fallbacks. Every
 * getter goes through getUserInfo and returns a default when it yields null. Login and profile
 * reload fetch a UserInfo from a server path via Request and pass it to saveUserInfo, which caches
 * it, persists it and posts a UserProfileUpdatedEvent. clearUserInfo wipes both stores and the
 * address manager's data, then posts a LoggedOutEvent.
 */
package com.jalralor.snacks.manager;

import android.text.TextUtils;

import com.jalralor.libs.network.Request;
import com.jalralor.skel.app.App;
import com.jalralor.skel.event.EventBusUtils;
import com.jalralor.skel.utils.Pref;
import com.jalralor.snacks.entity.ShareInfo;
import com.jalralor.snacks.entity.UserInfo;
import com.jalralor.snacks.event.LoggedOutEvent;
import com.jalralor.snacks.event.UserProfileUpdatedEvent;
import com.jalralor.snacks.pref.LocalInfoPref_;

import java.io.IOException;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

/**
 * AndroidAnnotations singleton scope, so the mUserInfo cache is shared by every injection point.
 */
@EBean (scope = EBean.Scope.Singleton)
public class UserManager {
    private static final String PREF_KEY = "pref_user_info";

    // Fallback store read when no UserInfo is saved, and used to fill empty fields of one that is.
    LocalInfoPref_ mPref = new LocalInfoPref_(App.get());
    // Null until getUserInfo loads it or saveUserInfo sets it; once set, Pref is not read again.
    UserInfo mUserInfo;

    @Bean
    AddressManager addressManager;

    // The cache is set first, so a null argument clears it and the next getUserInfo reads Pref
    // again.
    public void saveUserInfo(UserInfo userInfo) {
        mUserInfo = userInfo;
        Pref.set(PREF_KEY, mUserInfo);
        EventBusUtils.post(new UserProfileUpdatedEvent());
    }

    // Sends only avatar, nickname, consignee and address; the local profile is not changed here.
    public void updateUserInfoToRemote(UserInfo userInfo) throws IOException {
        new Request().path("/user/update")
                .param("avatar", userInfo.avatar)
                .param("nickName", userInfo.nickName)
                .param("consignee", userInfo.consignee)
                .param("address", userInfo.deliveryAddress)
                .post();
    }

    // Does nothing without a profile; a null response leaves the profile as it is. The current
    // session id is copied onto the fetched object because saving replaces the whole cached
    // profile.
    public void loadUserInfo() throws IOException {
        UserInfo orginialUserInfo = getUserInfo(); //原本的用户信息
        if (orginialUserInfo != null) {
            UserInfo resultUserInfo = new Request().path("/user/load_info")
                    .param("openid",orginialUserInfo.userOpenId)
                    .param("plat", orginialUserInfo.plat)
                    .parseAs(UserInfo.class);
            if (resultUserInfo != null) {
                resultUserInfo.sessionId = getSessionId();
                saveUserInfo(resultUserInfo);
            }
        }
    }

    // Without a profile the name goes only to the fallback pref, which getName and a later
    // getUserInfo read.
    public void updateName(String name) {
        UserInfo userInfo = getUserInfo();
        if (userInfo != null) {
            userInfo.consignee = name;
            saveUserInfo(userInfo);
        } else {
            mPref.customerName().put(name);
            EventBusUtils.post(new UserProfileUpdatedEvent());
        }
    }

    // With a profile this also marks the mobile as bound, and listeners get two
    // UserProfileUpdatedEvents, one of them from saveUserInfo.
    public void updatePhoneNum(String phoneNum) {
        UserInfo userInfo = getUserInfo();
        if (userInfo != null) {
            userInfo.loginMobile = phoneNum;
            userInfo.isBindMobile = 1;
            saveUserInfo(userInfo);
        } else {
            mPref.customerPhoneNum().put(phoneNum);
        }
        EventBusUtils.post(new UserProfileUpdatedEvent());
    }

    // Without a profile the value is dropped and only the event is posted.
    public void updateisNew(int isNew) {
        UserInfo userInfo = getUserInfo();
        if (userInfo != null) {
            userInfo.isNew = isNew;
            saveUserInfo(userInfo);
        }
        EventBusUtils.post(new UserProfileUpdatedEvent());
    }

    // The district id lives only in LocalInfoPref_, never in UserInfo, and no event is posted.
    public void updateDistrictId(long districtId){
            mPref.deliveryDistrictId().put(districtId);
    }

    public  long getDistrictId() {
        return  mPref.deliveryDistrictId().get();

    }

    public void updateAddress(String address) {
        UserInfo userInfo = getUserInfo();
        if (userInfo != null) {
            userInfo.deliveryAddress = address;
            saveUserInfo(userInfo);
        } else {
            mPref.detailedAddress().put(address);
            EventBusUtils.post(new UserProfileUpdatedEvent());
        }
    }

    public long getUserInfoId() {
        UserInfo userInfo = getUserInfo();
        // 0 means no profile, which isLoggedIn also treats as logged out.
        return userInfo != null ? userInfo.userInfoId : 0;

    }

    public String getNickName() {
        UserInfo userInfo = getUserInfo();
        return userInfo != null ? userInfo.nickName : "";
    }

    public String getName() {
        UserInfo userInfo = getUserInfo();
        // With no profile, this getter, getAddress and getPhoneNum fall back to the LocalInfoPref_
        // values.
        return userInfo != null ? userInfo.consignee : mPref.customerName().get();
    }

    public boolean getIsNew() {
        UserInfo userInfo = getUserInfo();
        return userInfo != null && userInfo.isNew > 0;
    }

    public String getAvatarUrl() {
        UserInfo userInfo = getUserInfo();
        return userInfo != null ? userInfo.avatar : null;
    }

    public String getAddress() {
        UserInfo userInfo = getUserInfo();
        return userInfo != null ? userInfo.deliveryAddress : mPref.detailedAddress().get();
    }

    public String getPhoneNum() {
        UserInfo userInfo = getUserInfo();
        return userInfo != null ? userInfo.loginMobile : mPref.customerPhoneNum().get();
    }

    public String getLoginPhoneNum() {
        UserInfo userInfo = getUserInfo();
        return userInfo != null ? userInfo.loginMobile : mPref.customerPhoneNum().get();
    }

    public int getUserLevel() {
        UserInfo userInfo = getUserInfo();
        // Defaults to level 1, not 0, when there is no profile.
        return userInfo != null ? userInfo.level : 1;
    }

    public int getUserPoints() {
        UserInfo userInfo = getUserInfo();
        return userInfo != null ? userInfo.points : 0;
    }

    public String getSessionId() {
        UserInfo userInfo = getUserInfo();
        // Returns an empty string without a profile; loadUserInfo copies this value onto the
        // fetched profile.
        return userInfo != null ? userInfo.sessionId : "";
    }

    public float getUserWalletAmount() {
        UserInfo userInfo = getUserInfo();
        return userInfo != null ? userInfo.walletAmount : 0.0f;
    }

    public String getUserWalletSlogan() {
        UserInfo userInfo = getUserInfo();
        // Returns a single space rather than an empty string, both for a missing profile and for a
        // null slogan.
        return userInfo != null ? (userInfo.walletSlogan == null ? " " : userInfo.walletSlogan) : " ";
    }

    // For example, if the stored loginMobile is empty and customerPhoneNum holds a number, the
    // cached copy gets that number. Filled values stay in memory only until the next saveUserInfo
    // persists them. If Pref holds nothing, mUserInfo stays null and every call reads Pref again.
    public UserInfo getUserInfo() {
        if (mUserInfo != null) {
            return mUserInfo;
        } else {
            UserInfo userInfo = Pref.getObject(PREF_KEY, UserInfo.class);
            if (userInfo != null) {
                if (TextUtils.isEmpty(userInfo.consignee)) {
                    String name = mPref.customerName().get();
                    if (!TextUtils.isEmpty(name)) {
                        userInfo.consignee = name;
                    }
                }
                if (TextUtils.isEmpty(userInfo.loginMobile)) {
                    String phone = mPref.customerPhoneNum().get();
                    if (!TextUtils.isEmpty(phone)) {
                        userInfo.loginMobile = phone;
                    }
                }
                if (TextUtils.isEmpty(userInfo.deliveryAddress)) {
                    String address = mPref.detailedAddress().get();
                    if (!TextUtils.isEmpty(address)) {
                        userInfo.deliveryAddress = address;
                    }
                }
                if (TextUtils.isEmpty(userInfo.sessionId)) {
                    String sessionId = mPref.sessionId().get();
                    if (!TextUtils.isEmpty(sessionId)) {
                        userInfo.sessionId = sessionId;
                    }
                }

                mUserInfo = userInfo;
            }

            return mUserInfo;
        }
    }
    // Clears memory, the stored profile, every fallback pref and the address data before
    // announcing the logout; tempPass is not touched.
    public void clearUserInfo() {
        mUserInfo = null;
        Pref.remove(PREF_KEY);
        mPref.customerPhoneNum().remove();
        mPref.customerName().remove();
        mPref.deliveryDistrictId().remove();
        mPref.detailedAddress().remove();
        mPref.sessionId().remove();
        addressManager.clearAddressList();
        addressManager.clearDeafaultAddress();
        EventBusUtils.post(new LoggedOutEvent());
    }

    // Held only in memory and never persisted.
    private String tempPass = "";

    public void loginWithPhone(String phone, String password) throws IOException {
        // An IOException propagates and leaves the current profile untouched; whatever parseAs
        // returns is saved as the new profile.
        UserInfo userInfo = new Request().path("/user/login")
                .param("mobile", phone)
                .param("passwd", password)
                .parseAs(UserInfo.class);
        saveUserInfo(userInfo);
    }

    public void loginWithPhoneValidateCode(String phoneNum, String code) throws IOException {
        // Same flow as loginWithPhone, but authenticates with a mobile verification code instead
        // of a password.
        UserInfo userInfo = new Request().path("/user/login_reg")
                .param("mobile", phoneNum)
                .param("code", code)
                .parseAs(UserInfo.class);
        saveUserInfo(userInfo);
    }

    public void logout() {
        clearUserInfo();
    }

    public boolean isLoggedIn() {
        UserInfo userInfo = getUserInfo();
        // Needs a positive userInfoId, not just a stored object.
        return userInfo != null && userInfo.userInfoId > 0;
    }

    public String loggedInPlatform() {
        UserInfo userInfo = getUserInfo();
        return userInfo == null ? "" : userInfo.plat;
    }

    public boolean isBindMobile() {
        UserInfo userInfo = getUserInfo();
        return userInfo != null && userInfo.isBindMobile > 0;
    }

    public boolean isSetWalletPass() {
        UserInfo userInfo = getUserInfo();
        return userInfo != null && userInfo.isHaveWalletPassword > 0;
    }
    public ShareInfo getShareInfo() {
        UserInfo userInfo = getUserInfo();
        return userInfo != null ? userInfo.shareContent : null;
    }
    // Verifies with the old password, while the overload below verifies with mobile and code.
    // Neither updates isHaveWalletPassword locally.
    public void setPassWord(String passWord, String newPassWord) throws IOException{
         new Request().path("/user/wallet_passwd_reset")
                .param("passwd", passWord)
                .param("newPassword", newPassWord)
                .post();
    }
    public void setPassWord(String number, String code, String newPassWord) throws IOException{
        new Request().path("/user/wallet_passwd_reset")
                .param("mobile", number)
                .param("code", code)
                .param("newPassword", newPassWord)
                .post();
    }
    public void verifyPassWord(String passWord) throws IOException {
        new Request().path("/user/wallet_passwd_verify")
                .param("passwd", passWord)
                .post();
    }
    public String getTempPass() {
        return tempPass;
    }
    public void setTempPass(String tempPass) {
        this.tempPass = tempPass;
    }

    public int isHaveWalletPassword(){
       // Unlike isSetWalletPass, there is no null check, so a profile must exist before this is
       // called.
       return getUserInfo().isHaveWalletPassword;
    }

}
