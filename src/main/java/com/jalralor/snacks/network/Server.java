/*
 * Builds the JSON requests for the snacks backend and turns each reply into entity objects. Each
 * public method packs its arguments into a data object and hands it to getRequestData, which wraps
 * it with a common block of device, user, city and location fields and encodes the whole as UTF-8
 * bytes. The bytes go to HttpConnects.getData with the base address plus an endpoint path. Where a
 * PinResponseParser is given, it converts the reply payload with Gson, and the method casts
 * HttpResult.data to its return type. The only state the methods share is the static common
 * object, which is built on first use and partly refreshed on every call.
 */
package com.jalralor.snacks.network;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalralor.libs.network.HttpConnects;
import com.jalralor.libs.network.HttpResult;
import com.jalralor.libs.network.exception.DataException;
import com.jalralor.libs.network.parser.PinResponseParser;
import com.jalralor.skel.app.App;
import com.jalralor.skel.utils.UDID;
import com.jalralor.snacks.entity.OrderDishItem;
import com.jalralor.snacks.entity.AdInfo;
import com.jalralor.snacks.entity.CategorieInfo;
import com.jalralor.snacks.entity.CityInfo;
import com.jalralor.snacks.entity.CouponInfo;
import com.jalralor.snacks.entity.DishInfo;
import com.jalralor.snacks.entity.GeneralInfo;
import com.jalralor.snacks.entity.MessageInfo;
import com.jalralor.snacks.entity.OpenTimeInfo;
import com.jalralor.snacks.entity.OrderDetailInfo;
import com.jalralor.snacks.entity.OrderInfo;
import com.jalralor.snacks.entity.ShareUserInfo;
import com.jalralor.snacks.entity.ShopInfo;
import com.jalralor.snacks.entity.UserInfo;
import com.jalralor.snacks.manager.CouponManager_;
import com.jalralor.snacks.manager.UserManager;
import com.jalralor.snacks.manager.UserManager_;
import com.jalralor.snacks.pref.LocalInfoPref_;
import com.jalralor.libs.amap.AMapLocationHelper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Server {
    /**
     * Read once when the class initializes: the snacks.server system property wins, and otherwise
     * the built-in default is used. Every endpoint URL is this value with a path appended by plain
     * string concatenation, so a trailing slash here would produce a double slash.
     */
    public static final String URL_DATA_BASE = System.getProperty("snacks.server", "https://api.service.example");
    /**
     * Shared by every request. Platform, channel, version, token, uuid and install are written
     * only when the object is first built. userInfoId, cityId, geoLat and geoLng are overwritten
     * on each getRequestData call, so those four reflect the state at send time.
     */
    private static JSONObject sCommonInfo = null;//公共信息就不频繁创建了
    /**
     * Page size sent as count by the paged queries for coupons, orders, messages and dishes;
     * shopList and favoriteList send start without any count.
     */
    public static final int ITEM_COUNT = 20;
    /**
     * Sent as the platform field of the common block, as a string rather than a number.
     */
    private static final String PLATFORM_ANDROID = "1";

    /**
     * Endpoint paths, each starting with a slash and appended to URL_DATA_BASE; counter and
     * shareCall use literal paths instead of constants from this list.
     */
    private static final String URL_MENU_QUERYMENUS = "/menu/queryMenus";
    private static final String URL_ORDER_PREPAREORDER = "/order/prepareOrder";
    private static final String URL_COUPON_LIST = "/coupon/list";
    private static final String URL_ORDER_CREATEORDER = "/order/createOrder";
    private static final String URL_ORDER_PAYORDER = "/order/payOrder";
    private static final String URL_ORDER_QUERYORDERS = "/order/queryOrders";
    private static final String URL_ORDER_DELETEORDERS = "/order/deleteOrders";
    private static final String URL_ORDER_CANCELORDER = "/order/cancelOrder";
    private static final String URL_ORDER_QUERYORDER = "/order/queryOrder";
    private static final String URL_COMMENT_CREATECOMMENT = "/comment/createComment";
    private static final String URL_COUPON_VALIDATE = "/coupon/validate";
    private static final String URL_COUPON_EXCHANGE = "/coupon/exchange";
    private static final String URL_MESSAGE_QUERYMESSAGES = "/news/list";
    private static final String URL_SETTING_REMINDSTATUS = "/setting/remindStatus";
    private static final String URL_ORDER_SMSCODE = "/order/smsCode";
    private static final String URL_ORDER_VERIFYTELEPHONE = "/order/verifyTelephone";
    private static final String URL_ORDER_CHECKSIGN = "/order/checkSign";
    private static final String URL_ORDER_UNLOCKCOUPON = "/order/unlockCoupon";
    private static final String URL_HOME_OPENTIME = "/home/openTime";
    private static final String URL_CITY_LIST = "/city_list";
    private static final String URL_USER_INIT_INFO = "/user/init_info";
    private static final String URL_USER_LOAD_INFO = "/user/load_info";
    private static final String URL_CATEGORIES = "/categories";
    private static final String URL_SHOP_LIST = "/shop_list";
    private static final String URL_AD_LIST = "/ad_list";
    private static final String URL_SHOP_DETAIL = "/shop_detail";
    private static final String URL_FAVORITE = "/favorite";
    private static final String URL_FAVORITE_LIST = "/favorite_list";
    private static final String URL_ORDER_EXPECT_TIMES = "/order/expect_times";
    private static final String URL_ORDER_SHOW = "/order/show";
    private static final String URL_DISH_LIST = "/dish/list";
    private static final String URL_DISH_VALIDATE = "/order/cart_validate";

    /**
     * 获取json格式的请求数据,json结构为:
     * <pre>
     * {
     * 	“common”：{    //公共信息：平台、渠道、版本、设备标识、安装信息、用户、城市、位置
     *
     * 	}，
     * 	“data”：{    //业务请求体
     *
     * 	}
     * }
     * </pre>
     */
    private static byte[] getRequestData(JSONObject data) throws DataException {
        // Both checked exceptions of building and encoding are handled here, so callers only build
        // their own data object and pass it in.
        try {
            // Preferences are opened on each call because cityId is reread below for every
            // request, not cached with the fixed fields.
            final LocalInfoPref_ localInfoPref = new LocalInfoPref_(App.get());
            // One-time setup: once the object exists, these fixed fields are never rewritten. A
            // changed channel, version or install message is therefore only picked up in a new
            // process.
            if (sCommonInfo == null) {
                sCommonInfo = new JSONObject();
                sCommonInfo.put("platform", PLATFORM_ANDROID);
                // Concatenating with an empty string turns any value into text, so a null channel
                // name becomes the four-letter string "null" rather than a JSON null.
                sCommonInfo.put("channel", App.get().getChannelName() + "");
                sCommonInfo.put("version", App.get().getVersionName());
                // The token and the uuid both take the same UDID value, so the server receives
                // the same string under both keys.
                sCommonInfo.put("token", UDID.get());
                sCommonInfo.put("uuid", UDID.get());
                // The install message is read from preferences only at first build, like the other
                // fixed fields.
                sCommonInfo.put("install", localInfoPref.installMessage().get());
            }
            // User, city and location below are refreshed on every call, so the shared object
            // follows logins, logouts and city changes between requests.
            final UserManager userManager = UserManager_.getInstance_(App.get());
            if (userManager.isLoggedIn()) {
                sCommonInfo.put("userInfoId", userManager.getUserInfo().userInfoId);
            } else {
                // Logged-out requests send 0 rather than omitting the key, so userInfoId is
                // present in every common block.
                sCommonInfo.put("userInfoId", 0);
            }
            // Current city from preferences; createOrder also sends its own cityId argument inside
            // data, which comes from the caller rather than from here.
            sCommonInfo.put("cityId", localInfoPref.cityId().get());
            // Coordinates are read at send time; createOrder adds its own pair inside its data
            // object as well.
            sCommonInfo.put("geoLat", AMapLocationHelper.getCurrentLocationLatitude());
            sCommonInfo.put("geoLng", AMapLocationHelper.getCurrentLocationLongitude());

            final JSONObject requestJson = new JSONObject();
            // The shared object is nested by reference, and toString below serializes its current
            // values into the request bytes.
            requestJson.put("common", sCommonInfo);
            // With org.json, putting a null value removes the key. So getCityInfoList and cityList
            // send a body with only common, while callers passing an empty JSONObject send
            // "data":{}.
            requestJson.put("data", data);
            // UTF-8 is a charset every Java platform must support, so the
            // UnsupportedEncodingException branch below is not reached in practice.
            return requestJson.toString().getBytes("UTF-8");
        } catch (JSONException e) {
            // Surfaces as an unchecked exception, so a JSON build failure reaches callers as a
            // runtime exception rather than as an IOException.
            throw new IllegalArgumentException("getRequestData createJson failed");
        } catch (UnsupportedEncodingException e) {
            throw new DataException(e);
        }
    }

    /**
     * Sends messageId to the menu query path and maps the whole reply object onto GeneralInfo with
     * Gson.
     */
    public static GeneralInfo getGeneralInfo(long messageId) throws IOException {
        final JSONObject requestData = new JSONObject();
        try {
            requestData.put("messageId", messageId);
        } catch (final JSONException e) {
            throw new IllegalArgumentException("queryMenus createJson failed");
        }
        // getRequestData adds the common block and may throw; nothing is sent until it returns.
        final byte[] data = getRequestData(requestData);
        // The parser expects the payload as a JSONObject. Gson reparses its string form, so reply
        // keys fill GeneralInfo fields by Gson's default field-name matching.
        final HttpResult result = HttpConnects.getData(URL_DATA_BASE + URL_MENU_QUERYMENUS, data, new PinResponseParser() {
            @Override
            public Object parseData(Object input) {
                JSONObject object = (JSONObject) input;
                // A new Gson is built for every parse, and it holds no state between requests.
                final Gson gson = new Gson();
                GeneralInfo generalInfo = gson.fromJson(object.toString(), GeneralInfo.class);
                return generalInfo;
            }
        });
        // result.data holds whatever parseData returned, and the cast depends on that parser's
        // output.
        return (GeneralInfo) result.data;
    }

    /**
     * Sends no data key (see getRequestData) to URL_ORDER_PREPAREORDER and extracts the cities
     * from the citys key of the reply object.
     */
    public static List<CityInfo> getCityInfoList() throws IOException {
        final byte[] data = getRequestData(null);
        final HttpResult result = HttpConnects.getData(URL_DATA_BASE + URL_ORDER_PREPAREORDER, data, new PinResponseParser() {
            @Override
            public Object parseData(Object input) {
                JSONObject jsonObject = (JSONObject) input;
                // The reply must carry citys as an array: optJSONArray yields null otherwise, and
                // the toString call below then throws a NullPointerException inside the parser.
                JSONArray jsonArray = jsonObject.optJSONArray("citys");
                final Gson gson = new Gson();
                // The anonymous TypeToken subclass keeps the generic List<CityInfo> type at
                // runtime, which erasure would otherwise lose. With a raw List, Gson would fill
                // the list with generic maps instead of CityInfo objects.
                List<CityInfo> cityInfoList = gson.fromJson(jsonArray.toString(), new TypeToken<List<CityInfo>>() {
                }.getType());
                return cityInfoList;
            }
        });
        // Unchecked cast: the element type is not verified at runtime, so it depends entirely on
        // what the parser above produced.
        return (List<CityInfo>) result.data;
    }

    /**
     * Requests one page of coupons. start is passed through unchanged, type is fixed at 1 and
     * count at ITEM_COUNT.
     */
    public static List<CouponInfo> getAvailableCoupons(final int start) throws IOException {
        final JSONObject requestData = new JSONObject();
        try {
            requestData.put("start", start);
            requestData.put("type", 1);
            requestData.put("count", ITEM_COUNT);
        } catch (final JSONException e) {
            throw new IllegalArgumentException("getAvailableCoupons createJson failed");
        }
        final byte[] data = getRequestData(requestData);
        final HttpResult result = HttpConnects.getData(URL_DATA_BASE + URL_COUPON_LIST, data, new PinResponseParser() {
            @Override
            public Object parseData(Object input) {
                // This endpoint's payload is cast straight to a JSONArray, unlike the
                // object-shaped replies elsewhere; an object payload would throw
                // ClassCastException here.
                final JSONArray jsonArray = (JSONArray) input;
                final Gson gson = new Gson();
                final List<CouponInfo> couponInfoList = gson.fromJson(jsonArray.toString(), new TypeToken<List<CouponInfo>>() {
                }.getType());
                return couponInfoList;
            }
        });
        return (List<CouponInfo>) result.data;
    }

    /**
     * Builds the order body from the cart lines, the coupons currently selected in CouponManager
     * and the delivery details, and returns the server's OrderDetailInfo. For example, a cart of
     * dish 5 with count 2 and dish 9 with count 1 becomes dishs
     * [{"dishId":5,"num":2},{"dishId":9,"num":1}].
     */
    public static OrderDetailInfo createOrder(List<OrderDishItem> orderishItemList, long cityId, long areaId, String address,
            String userName, String telephone, String orderNotes, String orderNo, String expectTime) throws IOException {
        final JSONObject requestData = new JSONObject();
        try {
            final JSONArray dishs = new JSONArray();
            // An empty cart still sends an empty dishs array; a null list throws
            // NullPointerException before any request is made.
            for (final OrderDishItem orderDishItem : orderishItemList) {
                final JSONObject dish = new JSONObject();
                dish.put("dishId", orderDishItem.dishId);
                dish.put("num", orderDishItem.count);
                dishs.put(dish);
            }
            requestData.put("dishs", dishs);
            // Created before the selection check, so couponItemIds is sent every time, as an empty
            // array when nothing is selected or the manager returns null.
            final JSONArray couponItemIds = new JSONArray();
            // Fixed value 1; no argument controls it.
            requestData.put("deliveryFeeType", 1);
            // Coupons come from CouponManager's shared selection rather than from the arguments,
            // so the selection has to be set before this call.
            List<CouponInfo> selectedList = CouponManager_.getInstance_(App.get()).getSelectedCouponList();
            if (null != selectedList && selectedList.size() > 0) {
                // The list is walked by index, so coupons are sent in the order CouponManager
                // lists them, not necessarily the order they were selected.
                for (int i = 0; i < selectedList.size(); ++i) {
                    CouponInfo couponInfo = selectedList.get(i);
                    // Only each coupon's couponItemId is sent; no other coupon fields reach the
                    // server.
                    couponItemIds.put(couponInfo.couponItemId);
                }
            }
            requestData.put("couponItemIds", couponItemIds);
            requestData.put("cityId", cityId);
            // areaId is sent under the key districtId. Other keys also differ from parameter
            // names: userName becomes username, telephone becomes telnum, orderNotes becomes
            // requirement and expectTime becomes expectedTime.
            requestData.put("districtId", areaId);
            requestData.put("address", address);
            requestData.put("username", userName);
            requestData.put("telnum", telephone);
            requestData.put("expectedTime", expectTime);
            requestData.put("requirement", orderNotes);
            // TextUtils.isEmpty is true for both null and "", so orderNo is left out in those
            // cases and only a non-empty order number is sent.
            if (!TextUtils.isEmpty(orderNo)) {
                requestData.put("orderNo", orderNo);
            }
            // These coordinates go into data in addition to the pair getRequestData puts in
            // common, and they are read separately from that pair.
            requestData.put("geoLat", AMapLocationHelper.getCurrentLocationLatitude());
            requestData.put("geoLng", AMapLocationHelper.getCurrentLocationLongitude());
        } catch (final JSONException e) {
            throw new IllegalArgumentException("createOrder createJson failed");
        }
        final byte[] data = getRequestData(requestData);
        final HttpResult result = HttpConnects.getData(URL_DATA_BASE + URL_ORDER_CREATEORDER, data, new PinResponseParser() {
            @Override
            public Object parseData(Object input) {
                JSONObject object = (JSONObject) input;
                final Gson gson = new Gson();
                OrderDetailInfo orderInfo = gson.fromJson(object.toString(), OrderDetailInfo.class);
                return orderInfo;
            }
        });
        return (OrderDetailInfo) result.data;
    }

    /**
     * Asks the server to pay orderNo with payType and returns the signData value from the reply,
     * or null when the key is absent, since opt returns null.
     */
    public static String payOrder(CharSequence orderNo, int payType) throws IOException {
        final JSONObject requestData = new JSONObject();
        try {
            requestData.put("orderNo", orderNo);
            requestData.put("payType", payType);
        } catch (final JSONException e) {
            throw new IllegalArgumentException("payOrder createJson failed");
        }
        final byte[] data = getRequestData(requestData);
        HttpResult http_result = HttpConnects.getData(URL_DATA_BASE + URL_ORDER_PAYORDER, data, new PinResponseParser() {
            @Override
            public Object parseData(Object input) {
                JSONObject object = (JSONObject) input;
                return object.opt("signData");
            }
        });
        // Cast to String: a non-string signData value would throw ClassCastException here.
        return (String) http_result.data;
    }

    /**
     * Pages through orders with start and a fixed count of ITEM_COUNT; the payload is expected as
     * a bare JSON array.
     */
    public static List<OrderInfo> queryOrders(int start) throws IOException {
        final JSONObject requestData = new JSONObject();
        try {
            requestData.put("start", start);
            requestData.put("count", ITEM_COUNT);
        } catch (final JSONException e) {
            throw new IllegalArgumentException("queryOrders createJson failed");
        }
        final byte[] data = getRequestData(requestData);
        final HttpResult result = HttpConnects.getData(URL_DATA_BASE + URL_ORDER_QUERYORDERS, data, new PinResponseParser() {
            @Override
            public Object parseData(Object input) {
                final JSONArray jsonArray = (JSONArray) input;
                final Gson gson = new Gson();
                final List<OrderInfo> orderInfoList = gson.fromJson(jsonArray.toString(), new TypeToken<List<OrderInfo>>() {
                }.getType());
                return orderInfoList;
            }
        });
        return (List<OrderInfo>) result.data;
    }

    /**
     * Deletes several orders in one request, sending each number in list order under orderNos.
     * With no parser, the raw HttpResult is returned for the caller to inspect.
     */
    public static HttpResult deleteOrders(List<String> orderNoList) throws IOException {
        final JSONObject requestData = new JSONObject();
        try {
            final JSONArray jsonArray = new JSONArray();
            // An empty list sends an empty orderNos array; duplicates are sent as given.
            for (final String orderNo : orderNoList) {
                jsonArray.put(orderNo);
            }
            requestData.put("orderNos", jsonArray);
        } catch (final JSONException e) {
            throw new IllegalArgumentException("deleteOrders createJson failed");
        }
        final byte[] data = getRequestData(requestData);
        return HttpConnects.getData(URL_DATA_BASE + URL_ORDER_DELETEORDERS, data, null);
    }

    /**
     * The reply is discarded, so the caller learns nothing from its body; only a thrown exception
     * signals failure.
     */
    public static void cancelOrder(CharSequence orderNo) throws IOException {
        final JSONObject requestData = new JSONObject();
        try {
            requestData.put("orderNo", orderNo);
        } catch (final JSONException e) {
            throw new IllegalArgumentException("deleteOrders createJson failed");
        }
        final byte[] data = getRequestData(requestData);
        HttpConnects.getData(URL_DATA_BASE + URL_ORDER_CANCELORDER, data, null);
    }

    /**
     * Fetches one order by number and maps the reply object onto OrderDetailInfo, the same type
     * createOrder returns.
     */
    public static OrderDetailInfo getOrderDetailInfo(CharSequence orderNo) throws IOException {
        final JSONObject requestData = new JSONObject();
        try {
            requestData.put("orderNo", orderNo);
        } catch (final JSONException e) {
            throw new IllegalArgumentException("queryOrder createJson failed");
        }
        final byte[] data = getRequestData(requestData);
        final HttpResult result = HttpConnects.getData(URL_DATA_BASE + URL_ORDER_QUERYORDER, data, new PinResponseParser() {
            @Override
            public Object parseData(Object input) {
                JSONObject jsonObject = (JSONObject) input;
                final Gson gson = new Gson();
                OrderDetailInfo orderDetailInfo = gson.fromJson(jsonObject.toString(), OrderDetailInfo.class);
                return orderDetailInfo;
            }
        });
        return (OrderDetailInfo) result.data;
    }

    /**
     * Sends the comment text for an order; nothing from the reply is kept.
     */
    public static void createComment(CharSequence orderNo, CharSequence content) throws IOException {
        final JSONObject requestData = new JSONObject();
        try {
            requestData.put("orderNo", orderNo);
            requestData.put("content", content);
        } catch (final JSONException e) {
            throw new IllegalArgumentException("createComment createJson failed");
        }
        final byte[] data = getRequestData(requestData);
        HttpConnects.getData(URL_DATA_BASE + URL_COMMENT_CREATECOMMENT, data, null);
    }

    /**
     * Sends a coupon code and returns the CouponInfo parsed from the reply object; redeemCoupon
     * sends the same body to a different path.
     */
    public static CouponInfo validateCoupon(CharSequence code) throws IOException {
        final JSONObject requestData = new JSONObject();
        try {
            requestData.put("code", code);
        } catch (final JSONException e) {
            throw new IllegalArgumentException("validateCoupon createJson failed");
        }
        final byte[] data = getRequestData(requestData);
        HttpResult http_result = HttpConnects.getData(URL_DATA_BASE + URL_COUPON_VALIDATE, data, new PinResponseParser() {
            @Override
            public Object parseData(Object input) {
                final JSONObject jsonObject = (JSONObject) input;
                final Gson gson = new Gson();
                final CouponInfo couponInfo = gson.fromJson(jsonObject.toString(), CouponInfo.class);
                return couponInfo;
            }
        });
        return (CouponInfo) http_result.data;
    }

    /**
     * Uses the same code body as validateCoupon but sends it to URL_COUPON_EXCHANGE and returns
     * nothing from the reply.
     */
    public static void redeemCoupon(CharSequence code) throws IOException {
        final JSONObject requestData = new JSONObject();
        try {
            requestData.put("code", code);
        } catch (final JSONException e) {
            throw new IllegalArgumentException("exchangeCoupon createJson failed");
        }
        final byte[] data = getRequestData(requestData);
        HttpConnects.getData(URL_DATA_BASE + URL_COUPON_EXCHANGE, data, null);
    }

    /**
     * Pages through messages from the news list path with start and count ITEM_COUNT; the payload
     * is a bare array.
     */
    public static List<MessageInfo> queryMessages(int start) throws IOException {
        final JSONObject requestData = new JSONObject();
        try {
            requestData.put("start", start);
            requestData.put("count", ITEM_COUNT);
        } catch (final JSONException e) {
            throw new IllegalArgumentException("queryMessages createJson failed");
        }
        final byte[] data = getRequestData(requestData);
        final HttpResult result = HttpConnects.getData(URL_DATA_BASE + URL_MESSAGE_QUERYMESSAGES, data, new PinResponseParser() {
            @Override
            public Object parseData(Object input) {
                final JSONArray jsonArray = (JSONArray) input;
                final Gson gson = new Gson();
                final List<MessageInfo> messageInfoList = gson.fromJson(jsonArray.toString(), new TypeToken<List<MessageInfo>>() {
                }.getType());
                return messageInfoList;
            }
        });
        return (List<MessageInfo>) result.data;
    }

    /**
     * Sends the number under telnum and returns the raw HttpResult, so the caller can read the
     * server's answer directly.
     */
    public static HttpResult smsCode(CharSequence telephone) throws IOException {
        final JSONObject requestData = new JSONObject();
        try {
            requestData.put("telnum", telephone);
        } catch (final JSONException e) {
            throw new IllegalArgumentException("smsCode createJson failed");
        }
        final byte[] data = getRequestData(requestData);
        return HttpConnects.getData(URL_DATA_BASE + URL_ORDER_SMSCODE, data, null);
    }

    /**
     * Keys differ from parameter names: phoneNum is sent as telnum and verifyNum as smsCode,
     * matching the key smsCode used.
     */
    public static HttpResult verifyPhoneNum(CharSequence phoneNum, CharSequence verifyNum) throws IOException {
        final JSONObject requestData = new JSONObject();
        try {
            requestData.put("telnum", phoneNum);
            requestData.put("smsCode", verifyNum);
        } catch (final JSONException e) {
            throw new IllegalArgumentException("verifyTelephone createJson failed");
        }
        final byte[] data = getRequestData(requestData);
        return HttpConnects.getData(URL_DATA_BASE + URL_ORDER_VERIFYTELEPHONE, data, null);
    }

    /**
     * Sends content and its signature with sign_type fixed to RSA, and returns the orderNo field
     * of the reply.
     */
    public static String checkSign(String content, String sign) throws IOException {
        final JSONObject requestData = new JSONObject();
        try {
            requestData.put("content", content);
            requestData.put("sign", sign);
            requestData.put("sign_type", "RSA");
        } catch (final JSONException e) {
            throw new IllegalArgumentException("checkSign createJson failed");
        }
        final byte[] data = getRequestData(requestData);
        // No parser is given, yet data is read as a JSONObject on the next line, so this method
        // depends on the raw reply object being left in data.
        HttpResult http_result = HttpConnects.getData(URL_DATA_BASE + URL_ORDER_CHECKSIGN, data, null);
        JSONObject jsonObj = (JSONObject) http_result.data;
        // optString returns an empty string, not null, when orderNo is absent.
        return jsonObj.optString("orderNo");
    }

    /**
     * Sends orderNo and couponItemId to the unlock path; the reply is discarded.
     */
    public static void unlockCoupon(CharSequence orderNo, long couponItemId) throws IOException {
        final JSONObject requestData = new JSONObject();
        try {
            requestData.put("orderNo", orderNo);
            requestData.put("couponItemId", couponItemId);
        } catch (final JSONException e) {
            throw new IllegalArgumentException("unlockCoupon createJson failed");
        }
        final byte[] data = getRequestData(requestData);
        HttpConnects.getData(URL_DATA_BASE + URL_ORDER_UNLOCKCOUPON, data, null);
    }

    /**
     * Sends an empty data object and maps the reply object onto OpenTimeInfo.
     */
    public static OpenTimeInfo openTime() throws IOException {
        final JSONObject requestData = new JSONObject();
        final byte[] data = getRequestData(requestData);
        final HttpResult result = HttpConnects.getData(URL_DATA_BASE + URL_HOME_OPENTIME, data, new PinResponseParser() {
            @Override
            public Object parseData(Object input) {
                final JSONObject jsonObject = (JSONObject) input;
                final Gson gson = new Gson();
                final OpenTimeInfo openTime = gson.fromJson(jsonObject.toString(), OpenTimeInfo.class);
                return openTime;
            }
        });
        return (OpenTimeInfo) result.data;
    }

    /**
     * Like getCityInfoList, this sends no data key, but here the payload itself is the city array
     * rather than an object holding citys.
     */
    public static List<CityInfo> cityList() throws IOException {
        final byte[] data = getRequestData(null);
        final HttpResult result = HttpConnects.getData(URL_DATA_BASE + URL_CITY_LIST, data, new PinResponseParser() {
            @Override
            public Object parseData(Object input) {
                final JSONArray jsonArray = (JSONArray) input;
                final Gson gson = new Gson();
                final List<CityInfo> citylist = gson.fromJson(jsonArray.toString(), new TypeToken<List<CityInfo>>() {
                }.getType());
                return citylist;
            }
        });
        return (List<CityInfo>) result.data;
    }

    /**
     * Sends nickName, avatar and plat to the init path and returns the ShareUserInfo parsed from
     * the reply object.
     */
    public static ShareUserInfo userInitInfo(String nickName, String avatar, String plat) throws IOException {
        final JSONObject requestData = new JSONObject();
        try {
            requestData.put("nickName", nickName);
            requestData.put("avatar", avatar);
            requestData.put("plat", plat);
        } catch (final JSONException e) {
            throw new IllegalArgumentException("userInitInfo createJson failed");
        }
        final byte[] data = getRequestData(requestData);
        final HttpResult result = HttpConnects.getData(URL_DATA_BASE + URL_USER_INIT_INFO, data, new PinResponseParser() {
            @Override
            public Object parseData(Object input) {
                final JSONObject jsonObject = (JSONObject) input;
                final Gson gson = new Gson();
                final ShareUserInfo shareUserInfo = gson
                        .fromJson(jsonObject.toString(), ShareUserInfo.class);
                return shareUserInfo;
            }
        });
        return (ShareUserInfo) result.data;
    }

    /**
     * Looks up a user by plat and openId; the common block still carries userInfoId 0 if nobody is
     * logged in yet.
     */
    public static UserInfo userLoadInfo(String plat, String openId) throws IOException {
        final JSONObject requestData = new JSONObject();
        try {
            requestData.put("openId", openId);
            requestData.put("plat", plat);
        } catch (final JSONException e) {
            throw new IllegalArgumentException("userLoadInfo createJson failed");
        }
        final byte[] data = getRequestData(requestData);
        final HttpResult result = HttpConnects.getData(URL_DATA_BASE + URL_USER_LOAD_INFO, data, new PinResponseParser() {
            @Override
            public Object parseData(Object input) {
                final JSONObject jsonObject = (JSONObject) input;
                final Gson gson = new Gson();
                final UserInfo userInfo = gson
                        .fromJson(jsonObject.toString(), UserInfo.class);
                return userInfo;
            }
        });
        return (UserInfo) result.data;
    }

    /**
     * Sends an empty data object. The list is read from the categories key of the reply, so the
     * payload must be an object rather than a bare array.
     */
    public static List<CategorieInfo> categories() throws IOException {
        final JSONObject requestData = new JSONObject();
        final byte[] data = getRequestData(requestData);
        final HttpResult result = HttpConnects.getData(URL_DATA_BASE + URL_CATEGORIES, data, new PinResponseParser() {
            @Override
            public Object parseData(Object input) {
                final JSONObject jsonObject = (JSONObject) input;
                final JSONArray jsonArray = jsonObject.optJSONArray("categories");
                final Gson gson = new Gson();
                final List<CategorieInfo> categories = gson.fromJson(jsonArray.toString(), new TypeToken<List<CategorieInfo>>() {
                }.getType());
                return categories;
            }
        });
        return (List<CategorieInfo>) result.data;
    }

    /**
     * Sends cateId, start and opening as given, with no count, so the page size is whatever the
     * server applies.
     */
    public static List<ShopInfo> shopList(long cateId, int start, int opening) throws IOException {
        final JSONObject requestData = new JSONObject();
        try {
            requestData.put("cateId", cateId);
            requestData.put("start", start);
            requestData.put("opening", opening);
        } catch (final JSONException e) {
            throw new IllegalArgumentException("shopList createJson failed");
        }
        final byte[] data = getRequestData(requestData);
        final HttpResult result = HttpConnects.getData(URL_DATA_BASE + URL_SHOP_LIST, data, new PinResponseParser() {
            @Override
            public Object parseData(Object input) {
                final JSONArray jsonArray = (JSONArray) input;
                final Gson gson = new Gson();
                final List<ShopInfo> shops = gson.fromJson(jsonArray.toString(), new TypeToken<List<ShopInfo>>() {
                }.getType());
                return shops;
            }
        });
        return (List<ShopInfo>) result.data;
    }

    /**
     * locate is passed through as an int, and the ads are read from the adList key of the reply
     * object.
     */
    public static List<AdInfo> adList(int locate) throws IOException {
        final JSONObject requestData = new JSONObject();
        try {
            requestData.put("locate", locate);
        } catch (final JSONException e) {
            throw new IllegalArgumentException("adList createJson failed");
        }
        final byte[] data = getRequestData(requestData);
        final HttpResult result = HttpConnects.getData(URL_DATA_BASE + URL_AD_LIST, data, new PinResponseParser() {
            @Override
            public Object parseData(Object input) {
                final JSONObject jsonObject = (JSONObject) input;
                final JSONArray jsonArray = jsonObject.optJSONArray("adList");
                final Gson gson = new Gson();
                final List<AdInfo> shops = gson.fromJson(jsonArray.toString(), new TypeToken<List<AdInfo>>() {
                }.getType());
                return shops;
            }
        });
        return (List<AdInfo>) result.data;
    }

    /**
     * Fetches one shop by id and maps the reply object onto ShopInfo, the element type that
     * shopList and favoriteList return.
     */
    public static ShopInfo shopDetail(long shopId) throws IOException {
        final JSONObject requestData = new JSONObject();
        try {
            requestData.put("shopId", shopId);
        } catch (final JSONException e) {
            throw new IllegalArgumentException("shopDetail createJson failed");
        }
        final byte[] data = getRequestData(requestData);
        final HttpResult result = HttpConnects.getData(URL_DATA_BASE + URL_SHOP_DETAIL, data, new PinResponseParser() {
            @Override
            public Object parseData(Object input) {
                final JSONObject jsonObject = (JSONObject) input;
                final Gson gson = new Gson();
                final ShopInfo shopInfo = gson
                        .fromJson(jsonObject.toString(), ShopInfo.class);
                return shopInfo;
            }
        });
        return (ShopInfo) result.data;
    }

    /**
     * Sends shopId to the favorite path; the reply is discarded, so nothing about the resulting
     * state comes back.
     */
    public static void favorite(long shopId) throws IOException {
        final JSONObject requestData = new JSONObject();
        try {
            requestData.put("shopId", shopId);
        } catch (final JSONException e) {
            throw new IllegalArgumentException("favorite createJson failed");
        }
        final byte[] data = getRequestData(requestData);
        HttpConnects.getData(URL_DATA_BASE + URL_FAVORITE, data, null);
    }

    /**
     * Paged by start only, with no count, and parsed into ShopInfo like shopList.
     */
    public static List<ShopInfo> favoriteList(int start) throws IOException {
        final JSONObject requestData = new JSONObject();
        try {
            requestData.put("start", start);
        } catch (final JSONException e) {
            throw new IllegalArgumentException("favoriteList createJson failed");
        }
        final byte[] data = getRequestData(requestData);
        final HttpResult result = HttpConnects.getData(URL_DATA_BASE + URL_FAVORITE_LIST, data, new PinResponseParser() {
            @Override
            public Object parseData(Object input) {
                final JSONArray jsonArray = (JSONArray) input;
                final Gson gson = new Gson();
                final List<ShopInfo> shops = gson.fromJson(jsonArray.toString(), new TypeToken<List<ShopInfo>>() {
                }.getType());
                return shops;
            }
        });
        return (List<ShopInfo>) result.data;
    }

    /**
     * Sends an empty data object and returns the payload array as a list of strings, using a
     * TypeToken for List<String>.
     */
    public static List<String> orderExpectTimes() throws IOException {
        final JSONObject requestData = new JSONObject();
        final byte[] data = getRequestData(requestData);
        final HttpResult result = HttpConnects.getData(URL_DATA_BASE + URL_ORDER_EXPECT_TIMES, data, new PinResponseParser() {
            @Override
            public Object parseData(Object input) {
                final JSONArray jsonArray = (JSONArray) input;
                final Gson gson = new Gson();
                final List<String> expectedTimes = gson.fromJson(jsonArray.toString(), new TypeToken<List<String>>() {
                }.getType());
                return expectedTimes;
            }
        });
        return (List<String>) result.data;
    }

    /**
     * Sends orderNo, image and content. With no parser, result.data is cast straight to String, so
     * the reply payload must be a string or null.
     */
    public static String orderOrderShow(String orderNo, String image, String content) throws IOException {
        final JSONObject requestData = new JSONObject();
        try {
            requestData.put("orderNo", orderNo);
            requestData.put("image", image);
            requestData.put("content", content);
        } catch (final JSONException e) {
            throw new IllegalArgumentException("favoriteList createJson failed");
        }
        final byte[] data = getRequestData(requestData);
        final HttpResult result = HttpConnects.getData(URL_DATA_BASE + URL_ORDER_SHOW, data, null);
        return (String) result.data;
    }

    /**
     * Sends id, action and type to the literal /counter path; the reply is discarded.
     */
    public static void counter(long id, String action, String type) throws IOException {
        final JSONObject requestData = new JSONObject();
        try {
            requestData.put("id", id);
            requestData.put("action", action);
            requestData.put("type", type);
        } catch (final JSONException e) {
            throw new IllegalArgumentException("counter createJson failed");
        }
        final byte[] data = getRequestData(requestData);
        HttpConnects.getData(URL_DATA_BASE + "/counter", data, null);
    }

    /**
     * Sends plat to the literal /share/callback path and ignores the reply.
     */
    public static void shareCall(String plat) throws IOException {
        final JSONObject requestData = new JSONObject();
        try {
            requestData.put("plat", plat);
        } catch (final JSONException e) {
            throw new IllegalArgumentException("counter createJson failed");
        }
        final byte[] data = getRequestData(requestData);
        HttpConnects.getData(URL_DATA_BASE + "/share/callback", data, null);
    }

    /**
     * Pages through one menu's dishes by sending menuId, start and count ITEM_COUNT.
     */
    public static List<DishInfo> dishList(long menuId, int start) throws IOException {
        final JSONObject requestData = new JSONObject();
        try {
            requestData.put("menuId", menuId);
            requestData.put("start", start);
            requestData.put("count", ITEM_COUNT);
        } catch (final JSONException e) {
            throw new IllegalArgumentException("queryDishs createJson failed");
        }
        final byte[] data = getRequestData(requestData);
        final HttpResult result = HttpConnects.getData(URL_DATA_BASE + URL_DISH_LIST, data, new PinResponseParser() {
            @Override
            public Object parseData(Object input) {
                final JSONArray jsonArray = (JSONArray) input;
                final Gson gson = new Gson();
                final List<DishInfo> dishInfoList = gson.fromJson(jsonArray.toString(), new TypeToken<List<DishInfo>>() {
                }.getType());
                return dishInfoList;
            }
        });
        return (List<DishInfo>) result.data;
    }

    /**
     * Sends only the dish ids from the cart lines under the key dishId, so counts are not part of
     * this check. For lines with dish ids 5, 5 and 9 the array is [5,5,9], duplicates included.
     * Returns the DishInfo list from the reply array.
     */
    public static List<DishInfo> dishValidate(List<OrderDishItem> dishInfoList) throws IOException {
        final JSONObject requestData = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        // A null list throws NullPointerException here, before getRequestData runs or anything is
        // sent.
        for (OrderDishItem item : dishInfoList) {
            jsonArray.put(item.dishId);
        }
        try {
            requestData.put("dishId", jsonArray);
        } catch (final JSONException e) {
            throw new IllegalArgumentException("dishValidate createJson failed");
        }
        final byte[] data = getRequestData(requestData);
        final HttpResult result = HttpConnects.getData(URL_DATA_BASE + URL_DISH_VALIDATE, data, new PinResponseParser() {
            @Override
            public Object parseData(Object input) {
                final JSONArray jsonArray = (JSONArray) input;
                final Gson gson = new Gson();
                final List<DishInfo> dishInfoList = gson.fromJson(jsonArray.toString(), new TypeToken<List<DishInfo>>() {
                }.getType());
                return dishInfoList;
            }
        });
        return (List<DishInfo>) result.data;
    }
}
