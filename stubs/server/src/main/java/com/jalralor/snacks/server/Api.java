package com.jalralor.snacks.server;

import static com.jalralor.snacks.server.Model.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.time.Clock;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The backend's state (seeded from seed.json) and every endpoint the app calls. Each endpoint reads
 * the request's common block and data and answers from, or changes, the state.
 */
final class Api {
    interface Handler {
        Object handle(Call c);
    }

    /** One request: its common block, its data and the user its session names (or null). */
    final class Call {
        final String path;
        final JsonObject common;
        final JsonObject data;
        final String sessionId;
        final boolean oldStack;
        final User user;

        Call(String path, JsonObject common, JsonObject data) {
            this.path = path;
            this.common = common;
            this.data = data;
            this.sessionId = str(common, "sessionId");
            // the old stacks (snacks.network.Server, lib.network.Request) send a token and no session
            this.oldStack = common.has("token") && sessionId.isEmpty();
            this.user = resolveUser();
        }

        private User resolveUser() {
            long uid = lng(common, "userInfoId", 0);
            if (!sessionId.isEmpty()) {
                User u = sessions.get(sessionId);
                return u != null && u.id == uid ? u : null;
            }
            if (oldStack && uid > 0) {
                User u = users.get(uid);
                return u != null && u.devices.contains(str(common, "uuid")) ? u : null;
            }
            return null;
        }

        User login() {
            if (user == null) {
                throw error(401, "请先登录");
            }
            return user;
        }

        City city() {
            long id = lng(data, "cityId", 0);
            return cities.get(id > 0 ? id : lng(common, "cityId", 0));
        }

        String reader() {
            return user != null ? "u" + user.id : "d" + str(common, "uuid");
        }
    }

    static final DateTimeFormatter TS = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final DateTimeFormatter MIN = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    static final DateTimeFormatter NO = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");

    final String base;
    final JsonObject seed;
    final ZoneId zone;
    volatile Clock clock = Clock.systemUTC();
    final Map<String, Handler> routes = new LinkedHashMap<>();
    /** placeholder image name -> {rgb, width, height} */
    final Map<String, int[]> images = new HashMap<>();

    final Map<Long, City> cities = new LinkedHashMap<>();
    final Map<Long, Dish> dishes = new LinkedHashMap<>();
    final Map<Long, JsonObject> coupons = new LinkedHashMap<>();
    final List<JsonObject> tags = new ArrayList<>();
    final List<JsonObject> policies = new ArrayList<>();
    final List<JsonObject> news = new ArrayList<>();
    final List<JsonObject> categories = new ArrayList<>();
    final List<JsonObject> shops = new ArrayList<>();
    final List<JsonObject> ads = new ArrayList<>();
    final List<JsonObject> banners = new ArrayList<>();
    final List<JsonObject> groups = new ArrayList<>();
    final List<JsonObject> products = new ArrayList<>();
    final Map<String, JsonObject> codes = new LinkedHashMap<>();

    final Map<Long, User> users = new LinkedHashMap<>();
    final Map<String, User> sessions = new HashMap<>();
    final Map<Long, List<Address>> addresses = new HashMap<>();
    final Map<Long, CouponItem> couponItems = new LinkedHashMap<>();
    final Map<String, Order> orders = new LinkedHashMap<>();
    final Map<String, Recharge> recharges = new LinkedHashMap<>();
    /** orderNo -> {points, points fee, wallet, rest} of an order waiting for Alipay */
    final Map<String, double[]> alipayPending = new HashMap<>();
    /** mobile -> {code, expiry millis} */
    final Map<String, String[]> smsCodes = new HashMap<>();
    final Map<String, Set<Long>> newsRead = new HashMap<>();
    final Map<String, Integer> counters = new HashMap<>();
    final Map<String, Integer> codeUses = new HashMap<>();
    final List<JsonObject> coverageRequests = new ArrayList<>();
    final Random random = new SecureRandom();
    long nextUserId = 10001, nextAddressId = 1, nextItemId = 1, seq = 1;

    Api(String seedText, String base) {
        this.base = base;
        Matcher m = Pattern.compile("\\{base\\}/img/([A-Za-z0-9_\\-]+)\\.png").matcher(seedText);
        Set<String> names = new HashSet<>();
        while (m.find()) {
            names.add(m.group(1));
        }
        this.seed = GSON.fromJson(seedText.replace("{base}", base), JsonObject.class);
        this.zone = ZoneId.of(seed.has("timezone") ? str(seed, "timezone") : "Asia/Shanghai");
        JsonObject colours = seed.has("images") ? seed.getAsJsonObject("images") : new JsonObject();
        for (String name : names) {
            JsonObject c = colours.has(name) ? colours.getAsJsonObject(name) : new JsonObject();
            int rgb = c.has("color") ? Integer.parseInt(str(c, "color"), 16) : (name.hashCode() * 0x9E3779B1) >>> 8;
            images.put(name, new int[]{rgb & 0xFFFFFF, (int) lng(c, "w", 96), (int) lng(c, "h", 96)});
        }
        load();
        routes();
    }

    // ================================================================ dispatch

    synchronized JsonObject dispatch(String path, JsonObject body) {
        Handler h = routes.get(path);
        if (h == null) {
            return null;
        }
        JsonObject common = body.has("common") && body.get("common").isJsonObject() ? body.getAsJsonObject("common") : new JsonObject();
        JsonObject data = body.has("data") && body.get("data").isJsonObject() ? body.getAsJsonObject("data") : new JsonObject();
        refreshOrders();
        JsonObject reply = obj("status", 200, "text", "");
        try {
            Object result = h.handle(new Call(path, common, data));
            put(reply, "data", result);
        } catch (ApiError e) {
            reply = obj("status", e.status, "text", e.getMessage());
        }
        return reply;
    }

    private void on(String path, Handler h) {
        routes.put(path, h);
    }

    // ================================================================ time

    ZonedDateTime now() {
        return ZonedDateTime.ofInstant(clock.instant(), zone);
    }

    long millis() {
        return clock.millis();
    }

    String ts() {
        return now().format(TS);
    }

    int minuteOfDay() {
        ZonedDateTime n = now();
        return n.getHour() * 60 + n.getMinute();
    }

    static int hm(String s) {
        String[] p = s.trim().split(":");
        return Integer.parseInt(p[0]) * 60 + Integer.parseInt(p[1]);
    }

    static String fmt(int minutes) {
        return String.format("%02d:%02d", minutes / 60 % 24, minutes % 60);
    }

    static boolean within(int m, int from, int to) {
        if (from == to) {
            return true;
        }
        return from < to ? m >= from && m < to : m >= from || m < to;
    }

    long millisUntil(int minuteOfDay) {
        ZonedDateTime n = now();
        ZonedDateTime t = n.truncatedTo(ChronoUnit.DAYS).plusMinutes(minuteOfDay);
        if (!t.isAfter(n)) {
            t = t.plusDays(1);
        }
        return Duration.between(n, t).toMillis();
    }

    // ================================================================ seed

    private void load() {
        for (JsonElement e : seed.getAsJsonArray("cities")) {
            JsonObject j = e.getAsJsonObject();
            City c = new City();
            c.json = j;
            c.id = lng(j, "cityId", 0);
            c.name = str(j, "cityName");
            c.code = str(j, "cityCode");
            c.delivery = lng(j, "isOpening", 0) == 1;
            c.startMoney = dbl(j, "startMoney", 0);
            if (j.has("hours")) {
                JsonObject h = j.getAsJsonObject("hours");
                c.open = hm(str(h, "open"));
                c.close = hm(str(h, "close"));
                c.service = h.has("service") ? hm(str(h, "service")) : c.open;
            }
            if (j.has("bounds")) {
                c.bounds = GSON.fromJson(j.get("bounds"), double[].class);
            }
            if (j.has("branches")) {
                for (JsonElement be : j.getAsJsonArray("branches")) {
                    JsonObject bj = be.getAsJsonObject();
                    Branch b = new Branch();
                    b.id = (int) lng(bj, "branchId", 0);
                    b.name = str(bj, "name");
                    for (JsonElement pe : bj.getAsJsonArray("polygons")) {
                        b.polygons.add(GSON.fromJson(pe, double[][].class));
                    }
                    c.branches.add(b);
                }
            }
            cities.put(c.id, c);
        }
        for (JsonElement e : seed.getAsJsonArray("dishes")) {
            JsonObject j = e.getAsJsonObject();
            Dish d = new Dish();
            d.json = j;
            d.id = lng(j, "dishId", 0);
            d.cityId = lng(j, "cityId", 0);
            for (JsonElement t : array(j, "tags")) {
                d.tags.add(t.getAsLong());
            }
            d.name = str(j, "dishName");
            d.price = dbl(j, "price", 0);
            d.discountPrice = dbl(j, "discountPrice", d.price);
            d.discount = lng(j, "isDiscount", 0) > 0;
            d.free = lng(j, "isFree", 0) > 0;
            d.comingSoon = lng(j, "isComingSoon", 0) > 0;
            d.removed = lng(j, "removeOff", 0) > 0;
            d.stock = (int) lng(j, "stock", 0);
            if (j.has("limitRule")) {
                d.limitType = (int) lng(j.getAsJsonObject("limitRule"), "limitType", 0);
                d.limitNum = (int) lng(j.getAsJsonObject("limitRule"), "limitNum", 0);
            }
            if (j.has("discountUntil")) {
                d.discountUntil = hm(str(j, "discountUntil"));
            }
            dishes.put(d.id, d);
        }
        for (JsonElement e : seed.getAsJsonArray("coupons")) {
            coupons.put(lng(e.getAsJsonObject(), "couponId", 0), e.getAsJsonObject());
        }
        for (JsonElement e : seed.getAsJsonArray("couponCodes")) {
            codes.put(str(e.getAsJsonObject(), "code"), e.getAsJsonObject());
        }
        addAll(tags, "tags");
        addAll(policies, "policies");
        addAll(news, "news");
        addAll(categories, "categories");
        addAll(shops, "shops");
        addAll(ads, "ads");
        addAll(banners, "recommendBanners");
        addAll(groups, "recommendGroups");
        addAll(products, "rechargeProducts");
        for (JsonElement e : seed.getAsJsonArray("users")) {
            loadUser(e.getAsJsonObject());
        }
    }

    private void addAll(List<JsonObject> into, String key) {
        if (seed.has(key)) {
            for (JsonElement e : seed.getAsJsonArray(key)) {
                into.add(e.getAsJsonObject());
            }
        }
    }

    private void loadUser(JsonObject j) {
        User u = new User();
        u.id = lng(j, "userInfoId", nextUserId);
        nextUserId = Math.max(nextUserId, u.id + 1);
        u.mobile = str(j, "mobile");
        u.nickName = str(j, "nickName");
        u.consignee = str(j, "consignee");
        u.avatar = str(j, "avatar");
        u.passwd = has(j, "passwd") ? str(j, "passwd") : null;
        u.walletPassword = has(j, "walletPassword") ? str(j, "walletPassword") : null;
        users.put(u.id, u);
        double wallet = dbl(j, "wallet", 0);
        int points = (int) lng(j, "points", 0);
        if (points > 0) {
            addPoints(u, points, "积分账户开通", true);
        }
        u.wallet = wallet;
        for (JsonElement ce : array(j, "coupons")) {
            giveCoupon(u, ce.getAsLong(), null);
        }
        for (JsonElement ae : array(j, "addresses")) {
            JsonObject aj = ae.getAsJsonObject();
            Address a = GSON.fromJson(aj, Address.class);
            saveAddress(u, a, str(aj, "addressId"));
        }
        for (JsonElement oe : array(j, "orders")) {
            JsonObject oj = oe.getAsJsonObject();
            Order o = new Order();
            o.orderNo = str(oj, "orderNo");
            o.userId = u.id;
            o.cityId = lng(oj, "cityId", 0);
            o.createTime = str(oj, "createTime");
            o.createdAt = LocalDateTime.parse(o.createTime, TS).atZone(zone).toInstant().toEpochMilli();
            o.paidAt = o.createdAt;
            o.status = (int) lng(oj, "status", 10);
            o.payType = (int) lng(oj, "payType", 1);
            o.address = str(oj, "address");
            o.username = str(oj, "username");
            o.telnum = str(oj, "telnum");
            o.priced = price(cities.get(o.cityId), u, array(oj, "dishs"), new JsonArray(), false, null);
            o.cashFee = o.payType == 1 ? o.priced.total : 0;
            o.onlineFee = o.payType == 1 ? 0 : o.priced.total;
            orders.put(o.orderNo, o);
        }
        for (JsonElement re : array(j, "recharges")) {
            JsonObject rj = re.getAsJsonObject();
            Recharge r = new Recharge();
            r.orderNo = str(rj, "orderNo");
            r.userId = u.id;
            r.product = product(lng(rj, "productId", 0));
            r.payMode = str(rj, "payMode").contains("微信") ? 3 : 1;
            r.paid = true;
            r.createOn = str(rj, "createOn");
            recharges.put(r.orderNo, r);
            u.walletLog.add(0, obj("createOn", r.createOn, "orderNo", r.orderNo, "actType", "充值",
                    "amount", dbl(r.product, "productPrice", 0) + dbl(r.product, "addOnValue", 0)));
        }
    }

    // ================================================================ routes

    private void routes() {
        // ---- configuration and catalogue
        on("/app_config", c -> appConfig(c));
        on("/menu/queryMenus", c -> appConfig(c));
        on("/home/openTime", c -> openTime(c.city()));
        on("/city_list", c -> cityList(false));
        on("/order/prepareOrder", c -> obj("citys", cityList(true)));
        on("/dish/tag_list", c -> tagList(c));
        on("/dish/tag_item_list", c -> page(tagDishes(c, lng(c.data, "tagId", 0)), c.data, 10));
        on("/dish/cate_list", c -> menuList(c));
        on("/dish/list", c -> page(tagDishes(c, lng(c.data, "menuId", 0)), c.data, 20));
        on("/dish/refresh", c -> refreshDishes(c));
        on("/dish/recommend_banner", c -> recommendBanners(c));
        on("/dish/recommend_tag", c -> recommendGroups(c));
        on("/order/cart_validate", c -> unsellable(c).getAll());
        on("/order/cart_validate_new", c -> unsellable(c).json());
        on("/get_policy", c -> policyList(c));
        on("/coverage_range", c -> coverageRange(c));
        on("/is_coverage", c -> coverage(c));
        on("/undo_coverage", c -> undoCoverage(c));
        on("/categories", c -> obj("categories", forCity(categories, c)));
        on("/ad_list", c -> obj("adList", adList(c)));
        on("/shop_list", c -> shopList(c));
        on("/shop_detail", c -> shopJson(shop(lng(c.data, "shopId", 0)), c));
        on("/favorite", c -> favorite(c));
        on("/favorite_list", c -> favoriteList(c));
        on("/counter", c -> counter(c));
        on("/order/expect_times", c -> expectTimes(c.city()));
        on("/coupon/limit_rule", c -> seed.getAsJsonObject("couponLimitRule"));
        on("/wallet/product_list", c -> products);
        // ---- account
        on("/user/get_sms_code", c -> sendCode(c, "mobile", "SMS"));
        on("/user/get_sms_audio_code", c -> sendCode(c, "mobile", "Voice call"));
        on("/order/smsCode", c -> sendCode(c, "telnum", "SMS"));
        on("/user/check_sms_code", c -> checkSmsCode(c));
        on("/order/verifyTelephone", c -> verifyTelephone(c));
        on("/user/login_reg", c -> loginReg(c));
        on("/user/login", c -> loginPasswd(c));
        on("/user/login_by_openid", c -> loginByOpenId(c));
        on("/user/init_info", c -> initInfo(c));
        on("/user/load_info", c -> loadInfo(c));
        on("/user/update", c -> updateUser(c));
        on("/user/check_mobile_bind", c -> checkMobileBind(c));
        on("/user/bind_mobile", c -> bindMobile(c));
        on("/user/points_log", c -> page(c.login().pointsLog, c.data, 10));
        on("/user/address_list", c -> addressList(c.login()));
        on("/user/address_add", c -> addressAdd(c));
        on("/user/address_del", c -> addressDel(c));
        on("/user/wallet_passwd_verify", c -> walletVerify(c));
        on("/user/wallet_passwd_reset", c -> walletReset(c));
        on("/wallet/lock_status", c -> walletLock(c.login()));
        on("/wallet/order_list", c -> page(rechargeList(c.login()), c.data, 10));
        on("/wallet/log_list", c -> page(c.login().walletLog, c.data, 10));
        on("/wallet/charge", c -> charge(c));
        on("/setting/remindStatus", c -> remindStatus(c));
        // ---- news and sharing
        on("/news/list", c -> newsList(c));
        on("/news/read", c -> newsRead(c));
        on("/share/callback", c -> shareCallback(c));
        on("/redpackage/share_info", c -> redPackage(c));
        // ---- coupons
        on("/coupon/load", c -> couponLoad(c, (int) lng(c.data, "status", 1)));
        on("/coupon/list", c -> couponLoad(c, 1));
        on("/coupon/validate", c -> couponValidate(c));
        on("/coupon/exchange", c -> couponExchange(c));
        // ---- orders and payment
        on("/order/virtual", c -> virtualOrder(c));
        on("/order/createOrder", c -> createOrder(c));
        on("/order/queryOrders", c -> page(orderList(c.login()), c.data, 10));
        on("/order/queryOrder", c -> orderJson(ownOrder(c.login(), str(c.data, "orderNo"))));
        on("/order/cancelOrder", c -> cancelOrder(c));
        on("/order/deleteOrders", c -> deleteOrders(c));
        on("/order/unlockCoupon", c -> unlockCoupon(c));
        on("/order/finance_points_info", c -> obj("points", c.login().points, "rate", rate(),
                "description", "每" + rate() + "积分抵1元，按10元的整数倍抵扣"));
        on("/order/finance_wallet_info", c -> obj("wallet", round2(c.login().wallet)));
        on("/order/pay", c -> pay(c));
        on("/order/payOrder", c -> payOrderOld(c));
        on("/order/pay/query", c -> payQuery(c));
        on("/order/checkSign", c -> checkSign(c));
        on("/order/show", c -> showOrder(c, true));
        on("/comment/createComment", c -> showOrder(c, false));
        on("/order/show_callback", c -> showCallback(c));
    }

    // ================================================================ configuration

    int rate() {
        return (int) lng(seed, "pointsRate", 50);
    }

    JsonObject openTime(City c) {
        boolean hours = c != null && c.open >= 0;
        int m = minuteOfDay();
        boolean open = hours && c.delivery && within(m, c.open, c.close);
        boolean service = hours && c.delivery && within(m, c.service, c.close);
        long left;
        String tip;
        if (!hours || !c.delivery) {
            left = 0;
            tip = "该城市暂未开通外卖";
        } else if (open) {
            left = c.open == c.close ? 0 : millisUntil(c.close);
            tip = "距离打烊还有";
        } else if (service) {
            left = millisUntil(c.open);
            tip = "距离开始配送还有";
        } else {
            left = millisUntil(c.service);
            tip = "距离开始接单还有";
        }
        return obj("leftHour", left / 3600000, "leftMinite", left / 60000 % 60, "leftSecond", left / 1000 % 60,
                "leftMillisecond", left, "ifOpen", open, "ifService", service, "tip", tip);
    }

    JsonObject appConfig(Call c) {
        City city = c.city();
        JsonObject o = seed.getAsJsonObject("config").deepCopy();
        for (Map.Entry<String, JsonElement> e : openTime(city).entrySet()) {
            o.add(e.getKey(), e.getValue());
        }
        JsonArray fees = seed.getAsJsonArray("deliveryFees");
        double freeFrom = 0;
        for (JsonElement f : fees) {
            if (dbl(f.getAsJsonObject(), "fee", 0) == 0) {
                freeFrom = dbl(f.getAsJsonObject(), "start", 0);
            }
        }
        put(o, "deliveryFee", (int) freeFrom);
        put(o, "deliveryFeeExpresses", fees);
        put(o, "startMoney", String.valueOf(city == null ? 0 : (int) city.startMoney));
        put(o, "customerPhone", str(seed, "customerPhone"));
        put(o, "nowTime", millis());
        if (city != null && city.open >= 0) {
            List<String> info = new ArrayList<>();
            info.add("配送时间 " + fmt(city.open) + " - " + (city.close <= city.open ? "次日" : "") + fmt(city.close));
            if (city.service != city.open) {
                info.add(fmt(city.service) + " 起可提前预订");
            }
            put(o, "closedInfo", info);
            put(o, "openTimeTips", "小夜猫" + fmt(city.service) + "开始接单，" + fmt(city.open) + "开始配送");
        } else {
            put(o, "closedInfo", Collections.singletonList(city == null ? "请先选择城市" : city.name + "暂未开通外卖"));
            put(o, "openTimeTips", city == null ? "请先选择城市" : city.name + "暂未开通外卖");
        }
        User u = c.user;
        put(o, "noticeRemind", unreadNews(c, 1));
        put(o, "mailRemind", u == null ? 0 : unreadNews(c, 2));
        int newCoupons = 0, unpaid = 0;
        if (u != null) {
            for (CouponItem it : couponItems.values()) {
                if (it.userId == u.id && !it.seen) {
                    newCoupons++;
                }
            }
            for (Order ord : orders.values()) {
                if (ord.userId == u.id && ord.status == 1 && !ord.expired && !ord.deleted) {
                    unpaid++;
                }
            }
        }
        put(o, "couponRemind", newCoupons);
        put(o, "orderRemind", unpaid);
        put(o, "isNew", u != null && isNew(u, null) ? 1 : 0);
        put(o, "menus", menuList(c));
        return o;
    }

    List<JsonObject> cityList(boolean deliveryOnly) {
        List<JsonObject> list = new ArrayList<>();
        for (City c : cities.values()) {
            if (!deliveryOnly || c.delivery) {
                list.add(obj("cityId", c.id, "cityName", c.name, "image", str(c.json, "image"), "cityCode", c.code,
                        "isOpening", c.delivery ? 1 : 0, "districts", c.json.get("districts")));
            }
        }
        return list;
    }

    List<JsonObject> forCity(List<JsonObject> all, Call c) {
        City city = c.city();
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject j : all) {
            if (city != null && lng(j, "cityId", 0) == city.id) {
                list.add(copy(j, "cityId"));
            }
        }
        return list;
    }

    // ================================================================ dishes

    JsonObject dishJson(Dish d, User u) {
        JsonObject o = copy(d.json, "cityId", "tags", "stock", "limitRule", "discountUntil");
        put(o, "remainder", Math.max(0, d.stock));
        put(o, "menuId", d.tags.isEmpty() ? 0 : d.tags.get(0));
        // the app reads a discountPrice above 0 as a discount: none unless discounted or free
        put(o, "discountPrice", d.discount || d.free ? d.discountPrice : 0);
        put(o, "descUrl", base + "/h5/dish/" + d.id);
        if (!o.has("bigImages") && o.has("bigImage")) {
            put(o, "bigImages", Collections.singletonList(str(o, "bigImage")));
        }
        if (d.limitType > 0) {
            put(o, "limitRule", obj("limitType", d.limitType, "limitNum", remaining(d, u, null),
                    "countdown", 0, "start", 0, "end", 0));
        }
        if (d.discount && d.discountUntil >= 0) {
            long left = millisUntil(d.discountUntil);
            put(o, "discountCountdown", left / 1000); // seconds, as the app counts it
            put(o, "discountEndAt", millis() + left);
        }
        return o;
    }

    /** what the user may still buy of a dish with a purchase limit */
    int remaining(Dish d, User u, String excludeOrder) {
        if (d.limitType != 1 || u == null) {
            return d.limitNum;
        }
        int bought = 0;
        for (Order o : orders.values()) {
            if (o.userId == u.id && o.status != 6 && !o.expired && !o.orderNo.equals(excludeOrder)) {
                Integer n = o.priced.qty.get(d.id);
                bought += n == null ? 0 : n;
            }
        }
        return Math.max(0, d.limitNum - bought);
    }

    List<JsonObject> tagList(Call c) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject t : forCity(tags, c)) {
            list.add(obj("tagId", lng(t, "tagId", 0), "tagName", str(t, "tagName"), "isRecommend", lng(t, "isRecommend", 0)));
        }
        return list;
    }

    List<JsonObject> tagDishes(Call c, long tagId) {
        City city = c.city();
        JsonObject tag = null;
        for (JsonObject t : tags) {
            if (lng(t, "tagId", 0) == tagId) {
                tag = t;
            }
        }
        List<JsonObject> list = new ArrayList<>();
        if (tag == null || city == null || lng(tag, "cityId", 0) != city.id) {
            return list;
        }
        if (lng(tag, "isRecommend", 0) > 0) {
            Set<Long> seen = new HashSet<>();
            for (JsonObject g : groups) {
                if (lng(g, "cityId", 0) == city.id) {
                    for (JsonElement id : array(g, "dishIds")) {
                        Dish d = dishes.get(id.getAsLong());
                        if (d != null && !d.removed && seen.add(d.id)) {
                            list.add(dishJson(d, c.user));
                        }
                    }
                }
            }
            return list;
        }
        for (Dish d : dishes.values()) {
            if (d.cityId == city.id && d.tags.contains(tagId) && !d.removed) {
                list.add(dishJson(d, c.user));
            }
        }
        return list;
    }

    List<JsonObject> menuList(Call c) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject t : forCity(tags, c)) {
            if (lng(t, "isRecommend", 0) > 0) {
                continue;
            }
            long id = lng(t, "tagId", 0);
            int hasNew = 0, hasHot = 0, discount = 0, free = 0;
            for (Dish d : dishes.values()) {
                if (d.tags.contains(id) && !d.removed) {
                    hasNew |= (int) lng(d.json, "isNew", 0);
                    hasHot |= (int) lng(d.json, "isHot", 0);
                    discount |= d.discount ? 1 : 0;
                    free |= d.free ? 1 : 0;
                }
            }
            list.add(obj("menuId", id, "menuName", str(t, "tagName"), "menuImage", str(t, "image"),
                    "menuInfo", str(t, "menuInfo"), "hasNew", hasNew, "hasHot", hasHot, "isDiscount", discount, "isFree", free));
        }
        return list;
    }

    List<JsonObject> refreshDishes(Call c) {
        List<JsonObject> list = new ArrayList<>();
        Set<Long> seen = new HashSet<>();
        for (JsonElement e : array(c.data, "dishId")) {
            Dish d = dishes.get(dishId(e));
            if (d != null && seen.add(d.id)) {
                list.add(dishJson(d, c.user));
            }
        }
        return list;
    }

    static long dishId(JsonElement e) {
        return e.isJsonObject() ? lng(e.getAsJsonObject(), "dishId", 0) : e.getAsLong();
    }

    /** The dishes of a cart that can't be sold as asked: the UnSailDishes lists. */
    final class Unsellable {
        final List<JsonObject> soldOut = new ArrayList<>(), removeOff = new ArrayList<>(), comingSoon = new ArrayList<>(),
                limitRemoveDish = new ArrayList<>(), limitDish = new ArrayList<>();

        List<JsonObject> getAll() {
            List<JsonObject> all = new ArrayList<>(removeOff);
            all.addAll(soldOut);
            all.addAll(comingSoon);
            all.addAll(limitRemoveDish);
            return all;
        }

        JsonObject json() {
            return obj("soldOut", soldOut, "removeOff", removeOff, "comingSoon", comingSoon,
                    "limitRemoveDish", limitRemoveDish, "limitDish", limitDish);
        }
    }

    Unsellable unsellable(Call c) {
        Unsellable r = new Unsellable();
        Map<Long, Integer> want = new LinkedHashMap<>();
        for (JsonElement e : array(c.data, "dishId")) {
            int num = e.isJsonObject() ? (int) lng(e.getAsJsonObject(), "num", 1) : 1;
            want.merge(dishId(e), num, Integer::sum);
        }
        for (Map.Entry<Long, Integer> w : want.entrySet()) {
            Dish d = dishes.get(w.getKey());
            if (d == null) {
                continue;
            }
            JsonObject j = dishJson(d, c.user);
            int left = d.limitType > 0 ? remaining(d, c.user, null) : Integer.MAX_VALUE;
            if (d.removed) {
                r.removeOff.add(j);
            } else if (d.comingSoon) {
                r.comingSoon.add(j);
            } else if (d.stock <= 0) {
                r.soldOut.add(j);
            } else if (left == 0) {
                r.limitRemoveDish.add(j);
            } else if (w.getValue() > left) {
                r.limitDish.add(j);
            }
        }
        return r;
    }

    List<JsonObject> recommendBanners(Call c) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject b : forCity(banners, c)) {
            list.add(b);
        }
        return list;
    }

    List<JsonObject> recommendGroups(Call c) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject g : forCity(groups, c)) {
            List<JsonObject> items = new ArrayList<>();
            for (JsonElement id : array(g, "dishIds")) {
                Dish d = dishes.get(id.getAsLong());
                if (d != null && !d.removed) {
                    items.add(dishJson(d, c.user));
                }
            }
            JsonObject o = copy(g, "dishIds");
            put(o, "items", items);
            list.add(o);
        }
        return list;
    }

    List<JsonObject> policyList(Call c) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject p : forCity(policies, c)) {
            list.add(policyJson(p));
        }
        return list;
    }

    JsonObject policyJson(JsonObject p) {
        List<JsonObject> gifts = new ArrayList<>();
        for (JsonElement g : array(p, "gifts")) {
            Dish d = dishes.get(lng(g.getAsJsonObject(), "dishId", 0));
            if (d != null) {
                gifts.add(obj("dishId", d.id, "num", lng(g.getAsJsonObject(), "num", 1), "dishName", d.name, "unitPrice", 0));
            }
        }
        return obj("type", lng(p, "type", 1), "name", str(p, "name"), "explain", str(p, "explain"),
                "coupons", new JsonArray(), "dishs", gifts);
    }

    List<String> expectTimes(City c) {
        List<String> list = new ArrayList<>();
        if (c == null || c.open < 0 || !c.delivery) {
            return list;
        }
        int m = minuteOfDay();
        if (!within(m, c.service, c.close)) {
            return list;
        }
        // open: from 40 minutes on; pre-order: from half an hour after opening; quarter-hour steps
        int offset = within(m, c.open, c.close) ? 40 : (int) (millisUntil(c.open) / 60_000L) + 30;
        int toClose = c.open == c.close ? 24 * 60 : (int) (millisUntil(c.close) / 60_000L);
        for (int t = (m + offset + 14) / 15 * 15; list.size() < 12 && t - m <= toClose; t += 15) {
            list.add(fmt(t));
        }
        return list;
    }

    // ================================================================ coverage

    static boolean inside(double[][] poly, double lng, double lat) {
        boolean in = false;
        for (int i = 0, j = poly.length - 1; i < poly.length; j = i++) {
            double xi = poly[i][0], yi = poly[i][1], xj = poly[j][0], yj = poly[j][1];
            if ((yi > lat) != (yj > lat) && lng < (xj - xi) * (lat - yi) / (yj - yi) + xi) {
                in = !in;
            }
        }
        return in;
    }

    Branch branchAt(double lat, double lng) {
        for (City c : cities.values()) {
            for (Branch b : c.branches) {
                for (double[][] p : b.polygons) {
                    if (inside(p, lng, lat)) {
                        return b;
                    }
                }
            }
        }
        return null;
    }

    City cityAt(double lat, double lng) {
        for (City c : cities.values()) {
            if (c.bounds != null && lat >= c.bounds[0] && lng >= c.bounds[1] && lat <= c.bounds[2] && lng <= c.bounds[3]) {
                return c;
            }
        }
        return null;
    }

    JsonObject coverage(Call c) {
        double lat = dbl(c.data, "lat", 0), lng = dbl(c.data, "lng", 0);
        Branch b = branchAt(lat, lng);
        int status = b != null ? 1 : cityAt(lat, lng) != null ? 0 : 2;
        return obj("coverage_status", status, "branchId", b == null ? 0 : b.id);
    }

    List<List<JsonObject>> coverageRange(Call c) {
        List<List<JsonObject>> list = new ArrayList<>();
        City city = c.city();
        if (city != null) {
            for (Branch b : city.branches) {
                for (double[][] p : b.polygons) {
                    List<JsonObject> points = new ArrayList<>();
                    for (double[] pt : p) {
                        points.add(obj("longitude", pt[0], "latitude", pt[1]));
                    }
                    list.add(points);
                }
            }
        }
        return list;
    }

    Object undoCoverage(Call c) {
        double lat = dbl(c.data, "lat", 0), lng = dbl(c.data, "lng", 0);
        if (lat == 0 && lng == 0) {
            throw error(400, "地址无效");
        }
        coverageRequests.add(obj("lat", lat, "lng", lng, "cityId", lng(c.common, "cityId", 0),
                "userInfoId", c.user == null ? 0 : c.user.id, "uuid", str(c.common, "uuid"), "time", ts()));
        return obj("count", coverageRequests.size(), "message", "小夜猫已收到您的指令");
    }

    // ================================================================ restaurants

    JsonObject shop(long id) {
        for (JsonObject s : shops) {
            if (lng(s, "shopId", 0) == id) {
                return s;
            }
        }
        throw error(404, "商家不存在");
    }

    JsonObject shopJson(JsonObject s, Call c) {
        long id = lng(s, "shopId", 0);
        JsonObject o = copy(s, "cityId", "cateId", "open", "close");
        int open = hm(str(s, "open")), close = hm(str(s, "close"));
        put(o, "isShopping", within(minuteOfDay(), open, close));
        put(o, "shoppingTime", fmt(open) + "-" + fmt(close));
        put(o, "isFav", c.user != null && c.user.favorites.contains(id));
        double lat = dbl(c.common, "geoLat", 0), lng = dbl(c.common, "geoLng", 0);
        // in metres, as the app's lists show it (PDUtils.m2km)
        put(o, "distance", lat == 0 && lng == 0 ? 0 : Math.round(km(lat, lng, dbl(s, "geoLat", 0), dbl(s, "geoLng", 0)) * 1000));
        String url = base + "/h5/share?shop=" + id;
        String text = str(s, "shopName") + "：" + str(s, "description") + "，人均" + (int) dbl(s, "perCapita", 0) + "元";
        put(o, "shareContent", obj("shareTitle", str(s, "shopName"), "shareUrl", url, "shareImage", str(s, "bannerImage"),
                "image", str(s, "bannerImage"), "shareWeixin", text, "shareWeibo", text + " " + url, "weibo", text + " " + url,
                "shareSms", text + " " + url, "sms", text + " " + url));
        return o;
    }

    static double km(double lat1, double lng1, double lat2, double lng2) {
        double r = 6371.0, dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * r * Math.asin(Math.sqrt(a));
    }

    List<JsonObject> shopList(Call c) {
        City city = c.city();
        long cate = lng(c.data, "cateId", 0);
        // opening 1 = open shops only, 0 = closed shops only, absent = all
        long opening = has(c.data, "opening") ? lng(c.data, "opening", 0) : -1;
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject s : shops) {
            if (city != null && lng(s, "cityId", 0) == city.id && (cate == 0 || lng(s, "cateId", 0) == cate)) {
                JsonObject j = shopJson(s, c);
                if (opening < 0 || j.get("isShopping").getAsBoolean() == (opening == 1)) {
                    list.add(j);
                }
            }
        }
        list.sort((a, b) -> {
            int open = Boolean.compare(b.get("isShopping").getAsBoolean(), a.get("isShopping").getAsBoolean());
            return open != 0 ? open : Double.compare(dbl(a, "distance", 0), dbl(b, "distance", 0));
        });
        return page(list, c.data, 20);
    }

    List<JsonObject> adList(Call c) {
        long locate = lng(c.data, "locate", 0);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject a : forCity(ads, c)) {
            if (lng(a, "locate", 0) == locate) {
                list.add(obj("image", str(a, "image"), "linkUrl", str(a, "linkUrl")));
            }
        }
        return list;
    }

    Object favorite(Call c) {
        User u = c.login();
        long id = lng(shop(lng(c.data, "shopId", 0)), "shopId", 0);
        boolean fav = u.favorites.remove(id) ? false : u.favorites.add(id);
        return obj("isFav", fav);
    }

    List<JsonObject> favoriteList(Call c) {
        User u = c.login();
        List<JsonObject> list = new ArrayList<>();
        for (Long id : u.favorites) {
            list.add(shopJson(shop(id), c));
        }
        Collections.reverse(list);
        return page(list, c.data, 20);
    }

    Object counter(Call c) {
        String key = str(c.data, "type") + ":" + lng(c.data, "id", 0) + ":" + str(c.data, "action");
        return obj("count", counters.merge(key, 1, Integer::sum));
    }

    // ================================================================ account

    Object sendCode(Call c, String key, String kind) {
        String mobile = str(c.data, key).trim();
        if (!mobile.matches("1\\d{10}")) {
            throw error(1001, "请输入正确的手机号码");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(mobile, new String[]{code, String.valueOf(millis() + 10 * 60_000L)});
        System.out.println(kind + " to " + mobile + ": " + code);
        return null;
    }

    void checkCode(String mobile, String code) {
        String[] s = smsCodes.get(mobile.trim());
        if (code.trim().isEmpty()) {
            throw error(1002, "请输入验证码");
        }
        if (s == null || millis() > Long.parseLong(s[1]) || !s[0].equals(code.trim())) {
            throw error(1002, "验证码错误或已过期");
        }
        smsCodes.remove(mobile.trim());
    }

    Object checkSmsCode(Call c) {
        checkCode(str(c.data, "mobile"), str(c.data, "code"));
        if (c.user != null) {
            c.user.verifiedPhones.add(str(c.data, "mobile").trim());
        }
        return null;
    }

    Object verifyTelephone(Call c) {
        String tel = str(c.data, "telnum").trim();
        checkCode(tel, str(c.data, "smsCode"));
        if (c.user != null) {
            c.user.verifiedPhones.add(tel);
        }
        return obj("telnum", tel, "verified", true);
    }

    User byMobile(String mobile) {
        for (User u : users.values()) {
            if (!mobile.isEmpty() && u.mobile.equals(mobile)) {
                return u;
            }
        }
        return null;
    }

    /** The account holding the mobile, if any; refused when that is another account than u. */
    User ownerOf(String mobile, User u) {
        User owner = byMobile(mobile);
        if (owner != null && owner != u) {
            throw error(1006, "该手机号已绑定其他账号");
        }
        return owner;
    }

    User byOpenId(String plat, String openId) {
        for (User u : users.values()) {
            if (!openId.isEmpty() && u.openId.equals(openId) && u.plat.equals(plat)) {
                return u;
            }
        }
        return null;
    }

    User newUser(String mobile) {
        User u = new User();
        u.id = nextUserId++;
        u.mobile = mobile;
        u.nickName = mobile.length() >= 4 ? "夜猫" + mobile.substring(mobile.length() - 4) : "夜猫" + u.id;
        users.put(u.id, u);
        for (JsonElement id : array(seed, "newUserCouponIds")) {
            giveCoupon(u, id.getAsLong(), null);
        }
        return u;
    }

    String openSession(Call c, User u) {
        String sid = UUID.randomUUID().toString().replace("-", "");
        sessions.put(sid, u);
        if (has(c.common, "uuid")) {
            u.devices.add(str(c.common, "uuid"));
        }
        return sid;
    }

    Object loginReg(Call c) {
        String mobile = str(c.data, "mobile").trim();
        if (!mobile.matches("1\\d{10}")) {
            throw error(1001, "请输入正确的手机号码");
        }
        checkCode(mobile, str(c.data, "code"));
        User u = byMobile(mobile);
        if (u == null) {
            u = newUser(mobile);
        }
        return userJson(u, openSession(c, u));
    }

    Object loginPasswd(Call c) {
        User u = byMobile(str(c.data, "mobile").trim());
        if (u == null || u.passwd == null || !u.passwd.equals(str(c.data, "passwd"))) {
            throw error(1011, "手机号或密码错误");
        }
        return userJson(u, openSession(c, u));
    }

    Object loginByOpenId(Call c) {
        String openId = has(c.data, "openid") ? str(c.data, "openid") : str(c.data, "openId");
        User u = byOpenId(str(c.data, "plat"), openId);
        if (u == null) {
            throw error(1009, "该账号尚未注册");
        }
        return userJson(u, openSession(c, u));
    }

    Object initInfo(Call c) {
        String openId = has(c.data, "openId") ? str(c.data, "openId") : str(c.data, "openid");
        if (openId.isEmpty()) {
            throw error(400, "授权信息不完整");
        }
        String plat = str(c.data, "plat");
        User u = byOpenId(plat, openId);
        if (u == null) {
            u = newUser("");
            u.openId = openId;
            u.plat = plat;
            u.nickName = has(c.data, "nickName") ? str(c.data, "nickName") : u.nickName;
            u.avatar = str(c.data, "avatar");
        }
        JsonObject share = shareInfo(u);
        return obj("shareImage", str(share, "shareImage"), "shareMessage", str(share, "shareWeibo"),
                "userInfo", userJson(u, openSession(c, u)));
    }

    Object loadInfo(Call c) {
        if (c.user != null) {
            return userJson(c.user, c.sessionId.isEmpty() ? null : c.sessionId);
        }
        if (c.oldStack) {
            String openId = has(c.data, "openId") ? str(c.data, "openId") : str(c.data, "openid");
            User u = byOpenId(str(c.data, "plat"), openId);
            if (u != null) {
                return userJson(u, openSession(c, u));
            }
        }
        throw error(401, "请先登录");
    }

    boolean isNew(User u, String excludeOrder) {
        for (Order o : orders.values()) {
            if (o.userId == u.id && o.status != 1 && o.status != 6 && !o.orderNo.equals(excludeOrder)) {
                return false;
            }
        }
        return true;
    }

    int level(User u) {
        int level = 0;
        for (JsonElement t : array(seed, "levels")) {
            if (u.lifetimePoints >= t.getAsInt()) {
                level++;
            }
        }
        return Math.max(1, level);
    }

    JsonObject shareInfo(User u) {
        String code = u.exclusiveCode();
        String url = base + "/h5/share?code=" + code;
        String text = "送你一张小夜猫10元夜宵券，兑换码" + code;
        return obj("shareTitle", "小夜猫请你吃夜宵", "shareSms", text + " " + url, "sms", text + " " + url,
                "shareWeibo", text + " " + url, "weibo", text + " " + url, "shareWeixin", text, "shareUrl", url,
                "shareImage", str(seed.getAsJsonObject("config"), "shareImage"));
    }

    JsonObject userJson(User u, String sessionId) {
        JsonObject share = shareInfo(u);
        return obj("userInfoId", u.id, "consignee", u.consignee, "nickName", u.nickName, "avatar", u.avatar,
                "userOpenId", u.openId, "plat", u.plat, "walletAmount", round2(u.wallet),
                "walletSlogan", str(seed.getAsJsonObject("wallet"), "slogan"), "points", u.points,
                "isNew", isNew(u, null) ? 1 : 0, "isBindMobile", u.mobile.isEmpty() ? 0 : 1, "sessionId", sessionId,
                "loginMobile", u.mobile, "level", level(u), "shareContent", share, "info", share,
                "deliveryAddress", u.address, "exclusiveCode", u.exclusiveCode(), "codeExplain", str(seed, "inviteExplain"),
                "isHaveWalletPassword", u.walletPassword == null ? 0 : 1);
    }

    Object updateUser(Call c) {
        User u = c.login();
        if (c.data.has("nickName")) {
            String n = str(c.data, "nickName").trim();
            if (n.isEmpty() || n.length() > 20) {
                throw error(400, "昵称长度须为1-20个字");
            }
            u.nickName = n;
        }
        if (c.data.has("consignee")) {
            if (str(c.data, "consignee").length() > 12) {
                throw error(400, "联系人不能超过12个字");
            }
            u.consignee = str(c.data, "consignee");
        }
        if (c.data.has("address")) {
            if (str(c.data, "address").length() > 100) {
                throw error(400, "地址不能超过100个字");
            }
            u.address = str(c.data, "address");
        }
        if (c.data.has("avatar")) {
            u.avatar = str(c.data, "avatar");
        }
        String mobile = str(c.data, "mobile").trim();
        if (!mobile.isEmpty() && !mobile.equals(u.mobile)) {
            if (!u.verifiedPhones.contains(mobile)) {
                throw error(1001, "请验证手机号");
            }
            ownerOf(mobile, u);
            u.mobile = mobile;
        }
        return userJson(u, c.sessionId.isEmpty() ? null : c.sessionId);
    }

    Object checkMobileBind(Call c) {
        String mobile = str(c.data, "mobile").trim();
        if (!mobile.matches("1\\d{10}")) {
            throw error(1001, "请输入正确的手机号码");
        }
        User owner = ownerOf(mobile, c.user);
        return obj("isBind", owner != null ? 1 : 0);
    }

    Object bindMobile(Call c) {
        User u = c.login();
        String mobile = str(c.data, "newMobile").trim();
        if (!mobile.matches("1\\d{10}")) {
            throw error(1001, "请输入正确的手机号码");
        }
        if (!u.mobile.isEmpty() && !u.mobile.equals(str(c.data, "mobile").trim())) {
            throw error(400, "原手机号不正确");
        }
        ownerOf(mobile, u);
        checkCode(mobile, str(c.data, "code"));
        u.mobile = mobile;
        u.verifiedPhones.add(mobile);
        return userJson(u, c.sessionId.isEmpty() ? null : c.sessionId);
    }

    Object remindStatus(Call c) {
        User u = c.login();
        if (c.data.has("status")) {
            u.remindStatus = (int) lng(c.data, "status", 1);
        }
        return obj("status", u.remindStatus);
    }

    /** earned: the change counts toward the member level (rewards and their claw-back, not spending) */
    void addPoints(User u, int delta, String title, boolean earned) {
        u.points += delta;
        if (earned) {
            u.lifetimePoints += delta;
        }
        u.pointsLog.add(0, obj("logId", u.pointsLog.size() + 1, "createOn", now().format(MIN), "title", title,
                "points", (delta > 0 ? "+" : "") + delta));
    }

    void addWallet(User u, double delta, String act, String orderNo) {
        u.wallet = round2(u.wallet + delta);
        u.walletLog.add(0, obj("createOn", now().format(MIN), "orderNo", orderNo, "actType", act, "amount", round2(delta)));
    }

    // ---- addresses

    List<Address> addressList(User u) {
        List<Address> list = addresses.get(u.id);
        return list == null ? new ArrayList<Address>() : list;
    }

    Address saveAddress(User u, Address a, String id) {
        List<Address> list = addresses.computeIfAbsent(u.id, k -> new ArrayList<>());
        a.userInfoId = u.id;
        City city = cities.get(Long.valueOf(a.cityId));
        a.cityName = city.name;
        a.cityCode = city.code;
        if (a.areaId != null) {
            for (JsonElement d : array(city.json, "districts")) {
                if (str(d.getAsJsonObject(), "districtId").equals(a.areaId)) {
                    a.areaName = str(d.getAsJsonObject(), "districtName");
                }
            }
        }
        Branch b = branchAt(a.geoLat, a.geoLng);
        a.branchId = b == null ? 0 : b.id;
        if (id == null || id.isEmpty()) {
            a.addressId = String.valueOf(nextAddressId++);
            list.add(0, a);
        } else {
            a.addressId = id;
            if (id.matches("\\d+")) {
                nextAddressId = Math.max(nextAddressId, Long.parseLong(id) + 1);
            }
            boolean replaced = false;
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).addressId.equals(id)) {
                    list.set(i, a);
                    replaced = true;
                }
            }
            if (!replaced) {
                list.add(a);
            }
        }
        return a;
    }

    Object addressAdd(Call c) {
        User u = c.login();
        Address a = new Address();
        a.name = str(c.data, has(c.data, "nickName") ? "nickName" : "name").trim();
        a.mobile = str(c.data, "mobile").trim();
        a.address = str(c.data, "address").trim();
        a.cityId = String.valueOf(lng(c.data, "cityId", lng(c.common, "cityId", 0)));
        a.geoLat = dbl(c.data, "geoLat", 0);
        a.geoLng = dbl(c.data, "geoLng", 0);
        a.areaId = has(c.data, "areaId") ? str(c.data, "areaId") : null;
        String id = str(c.data, "addressId");
        if (a.name.isEmpty()) {
            throw error(400, "请填写联系人");
        }
        if (a.address.isEmpty()) {
            throw error(400, "请选择地址");
        }
        if (!a.mobile.matches("1\\d{10}")) {
            throw error(1001, "请验证手机号");
        }
        if (!cities.containsKey(Long.valueOf(a.cityId))) {
            throw error(400, "请选择城市");
        }
        if (!id.isEmpty()) {
            boolean mine = false;
            for (Address old : addressList(u)) {
                mine |= old.addressId.equals(id);
            }
            if (!mine) {
                throw error(404, "地址不存在");
            }
        }
        return saveAddress(u, a, id);
    }

    Object addressDel(Call c) {
        User u = c.login();
        String id = str(c.data, "addressId");
        if (!addressList(u).removeIf(a -> a.addressId.equals(id))) {
            throw error(404, "地址不存在");
        }
        return null;
    }

    // ---- wallet password

    int maxTries() {
        return (int) lng(seed.getAsJsonObject("wallet"), "maxWrongTries", 5);
    }

    boolean locked(User u) {
        return u.wrongTries >= maxTries();
    }

    JsonObject walletLock(User u) {
        return obj("isLock", locked(u) ? 1 : 0, "times", Math.max(0, maxTries() - u.wrongTries));
    }

    Object walletVerify(Call c) {
        User u = c.login();
        if (u.walletPassword == null) {
            throw error(1005, "请先设置支付密码");
        }
        if (locked(u)) {
            throw error(1004, "钱包已锁定，请通过手机验证重设支付密码");
        }
        if (!u.walletPassword.equals(str(c.data, "passwd"))) {
            u.wrongTries++;
            if (locked(u)) {
                throw error(1004, "支付密码错误次数过多，钱包已锁定");
            }
            throw error(1003, "支付密码错误，还可以输入" + (maxTries() - u.wrongTries) + "次");
        }
        u.wrongTries = 0;
        u.walletVerifiedAt = millis();
        return null;
    }

    Object walletReset(Call c) {
        User u = c.login();
        String pass = str(c.data, "newPassword");
        if (!pass.matches("\\d{6}")) {
            throw error(400, "支付密码须为6位数字");
        }
        if (has(c.data, "code")) {
            if (u.mobile.isEmpty() || !u.mobile.equals(str(c.data, "mobile").trim())) {
                throw error(400, "请使用绑定的手机号验证");
            }
            checkCode(u.mobile, str(c.data, "code"));
        } else if (u.walletPassword != null) {
            if (locked(u)) {
                throw error(1004, "钱包已锁定，请通过手机验证重设支付密码");
            }
            if (!u.walletPassword.equals(str(c.data, "passwd"))) {
                u.wrongTries++;
                throw error(1003, "原支付密码错误");
            }
        }
        u.walletPassword = pass;
        u.wrongTries = 0;
        u.walletVerifiedAt = millis();
        return null;
    }

    // ---- wallet recharge

    JsonObject product(long id) {
        for (JsonObject p : products) {
            if (lng(p, "productId", 0) == id) {
                return p;
            }
        }
        throw error(404, "充值商品不存在");
    }

    List<JsonObject> rechargeList(User u) {
        List<JsonObject> list = new ArrayList<>();
        for (Recharge r : recharges.values()) {
            if (r.userId == u.id && r.paid) {
                list.add(0, obj("orderNo", r.orderNo, "createOn", r.createOn, "productName", str(r.product, "productName"),
                        "chargeValue", dbl(r.product, "productPrice", 0) + dbl(r.product, "addOnValue", 0),
                        "payMode", r.payMode == 3 ? "微信" : "支付宝"));
            }
        }
        return list;
    }

    Object charge(Call c) {
        User u = c.login();
        if (u.mobile.isEmpty()) {
            throw error(1008, "请先绑定手机号");
        }
        JsonObject p = product(lng(c.data, "productId", 0));
        int mode = (int) lng(c.data, "payMode", 1);
        if (mode != 1 && mode != 3) {
            throw error(400, "不支持的支付方式");
        }
        Recharge r = new Recharge();
        r.orderNo = "R" + now().format(NO) + String.format("%03d", seq++ % 1000);
        r.userId = u.id;
        r.product = p;
        r.payMode = mode;
        r.createOn = now().format(MIN);
        recharges.put(r.orderNo, r);
        double price = dbl(p, "productPrice", 0);
        return obj("payMode", mode, "payUrl", base + "/pay/wap?orderNo=" + r.orderNo,
                "paySign", alipaySign(r.orderNo, price, str(p, "productName")),
                "wxPay", mode == 3 ? wxPay(r.orderNo) : null);
    }

    /**
     * Unlike a merchant server, this keeps no merchant key, so sign is empty. Alipay's SDK only
     * accepts an order string that carries the RSA signature over these fields, so a real Alipay
     * client will not open this string for payment.
     */
    String alipaySign(String orderNo, double fee, String subject) {
        // an order string in the Alipay SDK's form, left unsigned: this stand-in holds no merchant key
        return "partner=\"2088000000000000\"&seller_id=\"pay@snacks.example\"&out_trade_no=\"" + orderNo
                + "\"&subject=\"" + subject + "\"&body=\"" + subject + "\"&total_fee=\"" + String.format("%.2f", fee)
                + "\"&notify_url=\"" + base + "/pay/notify\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\""
                + "&_input_charset=\"utf-8\"&it_b_pay=\"" + lng(seed, "payTimeoutMinutes", 15) + "m\"&sign=\"\"&sign_type=\"RSA\"";
    }

    /**
     * Unlike WeChat Pay, where the prepayid comes from the merchant's unified order request and
     * the whole request is signed with the merchant key, here the prepayid is made from the
     * orderNo, the partnerid is fixed and sign is empty. A real WeChat client won't start a
     * payment with it.
     */
    JsonObject wxPay(String orderNo) {
        return obj("partnerid", "1900000000", "prepayid", "wx" + orderNo, "packageStr", "Sign=WXPay",
                "noncestr", Long.toHexString(random.nextLong()), "timestamp", String.valueOf(millis() / 1000), "sign", "");
    }

    // ================================================================ news and sharing

    List<JsonObject> visibleNews(Call c, int type) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject n : news) {
            int t = (int) lng(n, "type", 1);
            if (type != 0 && (type == 1) != (t == 1)) {
                continue;
            }
            if (t != 1) {
                String to = str(n, "to");
                if (c.user == null || (!to.isEmpty() && !to.equals(c.user.mobile))) {
                    continue;
                }
            }
            list.add(n);
        }
        list.sort((a, b) -> str(b, "createOn").compareTo(str(a, "createOn")));
        return list;
    }

    int unreadNews(Call c, int type) {
        Set<Long> read = newsRead.get(c.reader());
        int n = 0;
        for (JsonObject j : visibleNews(c, type)) {
            if (read == null || !read.contains(lng(j, "newsId", 0))) {
                n++;
            }
        }
        return n;
    }

    Object newsList(Call c) {
        int type = (int) lng(c.data, "type", 0);
        if (type > 1) {
            c.login();
        }
        Set<Long> read = newsRead.get(c.reader());
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject n : visibleNews(c, type)) {
            long id = lng(n, "newsId", 0);
            list.add(obj("newsId", id, "title", str(n, "title"), "unread", read != null && read.contains(id) ? 0 : 1,
                    "newsUrl", base + "/h5/news/" + id, "createOn", str(n, "createOn")));
        }
        return page(list, c.data, 20);
    }

    Object newsRead(Call c) {
        long id = lng(c.data, "newsId", 0);
        boolean known = false;
        for (JsonObject n : visibleNews(c, 0)) {
            known |= lng(n, "newsId", 0) == id;
        }
        if (!known) {
            throw error(404, "消息不存在");
        }
        newsRead.computeIfAbsent(c.reader(), k -> new HashSet<>()).add(id);
        return null;
    }

    Object shareCallback(Call c) {
        int awarded = 0;
        String plat = str(c.data, "plat");
        if (c.user != null) {
            String today = now().toLocalDate().toString();
            if (!today.equals(c.user.shareDays.get(plat))) {
                c.user.shareDays.put(plat, today);
                awarded = (int) lng(seed, "sharePoints", 10);
                addPoints(c.user, awarded, "分享奖励", true);
            }
        }
        return obj("points", awarded);
    }

    Object redPackage(Call c) {
        Order o = ownOrder(c.login(), str(c.data, "orderNo"));
        if (o.status == 1 || o.status == 6) {
            // no red package before payment or after cancelling: no data, the detail shows none
            return null;
        }
        String url = base + "/h5/redpackage/" + o.orderNo;
        return obj("shareTitle", "小夜猫请你吃夜宵", "shareWeixin", "我在小夜猫点了夜宵，送你一个夜宵红包", "shareUrl", url,
                "shareImage", str(seed.getAsJsonObject("config"), "shareImage"),
                "smallPic", str(seed.getAsJsonObject("config"), "shareImage"),
                "bigPic", str(seed.getAsJsonObject("config"), "shareImage"), "type", "1");
    }

    // ================================================================ coupons

    CouponItem giveCoupon(User u, long couponId, String code) {
        JsonObject t = coupons.get(couponId);
        if (t == null) {
            throw error(404, "兑换券不存在");
        }
        CouponItem it = new CouponItem();
        it.itemId = nextItemId++;
        it.couponId = couponId;
        it.userId = u.id;
        it.code = code != null ? code : String.valueOf(100000 + it.itemId);
        LocalDate today = now().toLocalDate();
        it.startDate = today.toString();
        it.endDate = today.plusDays(lng(t, "validDays", 30)).toString();
        it.createdAt = millis();
        couponItems.put(it.itemId, it);
        return it;
    }

    boolean expired(CouponItem it) {
        return now().toLocalDate().isAfter(LocalDate.parse(it.endDate));
    }

    JsonObject couponJson(CouponItem it, int index) {
        JsonObject t = coupons.get(it.couponId);
        Order o = it.orderNo == null ? null : orders.get(it.orderNo);
        boolean used = o != null && o.status != 1;
        int status = used ? 1 : expired(it) ? 2 : 0;
        double price = dbl(t, "price", 0);
        return obj("couponItemId", it.itemId, "couponId", it.couponId, "couponName", str(t, "couponName"),
                "couponImage", str(t, "couponImage"), "code", it.code, "startDate", it.startDate, "endDate", it.endDate,
                "couponType", lng(t, "couponType", 1), "status", status, "price", -price,
                "minimumAmount", dbl(t, "minimumAmount", 0), "description", str(t, "description"),
                "shopName", str(t, "shopName"), "isInit", lng(t, "isInit", 0), "isLimitDish", lng(t, "isLimitDish", 0),
                "limit", lng(t, "limit", 0), "limitItemList", array(t, "limitItemList"), "index", index, "isCollect", 0,
                // the app prices a coupon as a negative amount (PlaceOrderManager.getAllPrice, the
                // dish list's coupon rows); isDelivery marks a free-delivery coupon
                "finalPrice", -price, "newPrice", -price, "isDelivery", lng(t, "isDelivery", 0));
    }

    boolean cityAllowed(JsonObject t, long cityId) {
        JsonArray ids = array(t, "cityIds");
        if (ids.size() == 0) {
            return true;
        }
        for (JsonElement e : ids) {
            if (e.getAsLong() == cityId) {
                return true;
            }
        }
        return false;
    }

    Object couponLoad(Call c, int status) {
        User u = c.login();
        int type = (int) lng(c.data, "type", 1);
        long city = lng(c.data, "city", 0);
        List<CouponItem> mine = new ArrayList<>();
        for (CouponItem it : couponItems.values()) {
            JsonObject t = coupons.get(it.couponId);
            if (it.userId != u.id || lng(t, "couponType", 1) != type || (city > 0 && !cityAllowed(t, city))) {
                continue;
            }
            Order holder = it.orderNo == null ? null : orders.get(it.orderNo);
            boolean available = (holder == null || holder.status == 1) && !expired(it);
            if ((status == 1) == available) {
                mine.add(it);
            }
        }
        Collections.reverse(mine);
        List<CouponItem> pageItems = page(mine, c.data, 10);
        List<JsonObject> list = new ArrayList<>();
        int start = (int) lng(c.data, "start", 0);
        for (CouponItem it : pageItems) {
            it.seen = true;
            list.add(couponJson(it, start + list.size()));
        }
        return list;
    }

    /** the template a code gives, after the code's own checks; null for an unknown code */
    JsonObject codeCoupon(String code, User u) {
        JsonObject rec = codes.get(code);
        if (rec != null) {
            if (has(rec, "expires") && now().toLocalDate().isAfter(LocalDate.parse(str(rec, "expires")))) {
                throw error(1007, "兑换码已过期");
            }
            Integer used = codeUses.get(code);
            if (used != null && used >= lng(rec, "total", 1)) {
                throw error(1007, "兑换码已被领完");
            }
            Integer mine = u == null ? null : u.codesUsed.get(code);
            if (mine != null && mine >= lng(rec, "perUser", 1)) {
                throw error(1007, "您已兑换过该兑换码");
            }
            return coupons.get(lng(rec, "couponId", 0));
        }
        for (User owner : users.values()) {
            if (owner.exclusiveCode().equals(code)) {
                if (owner == u) {
                    throw error(1007, "不能兑换自己的专属码");
                }
                if (u != null) {
                    for (String k : u.codesUsed.keySet()) {
                        if (!codes.containsKey(k)) {
                            throw error(1007, "您已兑换过好友专属码");
                        }
                    }
                }
                return coupons.get(lng(seed, "inviteCouponId", 0));
            }
        }
        return null;
    }

    Object couponValidate(Call c) {
        String code = str(c.data, "code").trim();
        JsonObject t = code.isEmpty() ? null : codeCoupon(code, c.user);
        if (t == null) {
            throw error(1007, "兑换码无效");
        }
        CouponItem preview = new CouponItem();
        preview.couponId = lng(t, "couponId", 0);
        preview.code = code;
        preview.startDate = now().toLocalDate().toString();
        preview.endDate = now().toLocalDate().plusDays(lng(t, "validDays", 30)).toString();
        return couponJson(preview, 0);
    }

    Object couponExchange(Call c) {
        User u = c.login();
        String code = str(c.data, "code").trim();
        if (code.isEmpty() || !code.matches("\\d+")) {
            throw error(1007, "请输入正确的兑换码");
        }
        JsonObject t = codeCoupon(code, u);
        if (t == null) {
            throw error(1007, "兑换码无效");
        }
        CouponItem it = giveCoupon(u, lng(t, "couponId", 0), code);
        codeUses.merge(code, 1, Integer::sum);
        u.codesUsed.merge(code, 1, Integer::sum);
        return couponJson(it, 0);
    }

    // ================================================================ pricing and orders

    List<JsonObject> feeRules() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("deliveryFees")) {
            list.add(e.getAsJsonObject());
        }
        return list;
    }

    double feeFor(double dishTotal) {
        for (JsonObject f : feeRules()) {
            if (dishTotal >= dbl(f, "start", 0) && dishTotal <= dbl(f, "end", 0)) {
                return dbl(f, "fee", 0);
            }
        }
        return 0;
    }

    String limitTip(Dish d, int left) {
        if (left <= 0) {
            return d.name + "：您已经达到购买限制，不能再买了";
        }
        return d.limitType == 1 ? d.name + "每人限购" + d.limitNum + "份哦" : d.name + "每单仅限" + d.limitNum + "份哦";
    }

    void checkDish(Dish d, int num, User u, Order replacing) {
        if (d.removed) {
            throw error(400, d.name + "已下架");
        }
        if (d.comingSoon) {
            throw error(400, d.name + "即将上架，暂不能购买");
        }
        Integer held = replacing == null ? null : replacing.priced.qty.get(d.id);
        int stock = d.stock + (held == null ? 0 : held);
        if (stock <= 0) {
            throw error(400, d.name + "已售罄");
        }
        if (num > stock) {
            throw error(400, d.name + "库存不足，仅剩" + stock + "份");
        }
        if (d.limitType > 0) {
            int left = remaining(d, u, replacing == null ? null : replacing.orderNo);
            if (num > left) {
                throw error(400, limitTip(d, left));
            }
        }
    }

    String couponProblem(CouponItem it, User u, City city, Priced p, Order replacing, boolean strict) {
        if (it == null || u == null || it.userId != u.id) {
            return "兑换券不存在";
        }
        JsonObject t = coupons.get(it.couponId);
        if (it.orderNo != null && (replacing == null || !it.orderNo.equals(replacing.orderNo))) {
            Order holder = orders.get(it.orderNo);
            // a preview may count a coupon its own unpaid order holds; an order may not
            if (strict || holder == null || holder.status != 1) {
                return str(t, "couponName") + "已被使用";
            }
        }
        if (expired(it)) {
            return str(t, "couponName") + "已过期";
        }
        if (lng(t, "couponType", 1) != 1) {
            return str(t, "couponName") + "不能用于外卖订单";
        }
        if (city != null && !cityAllowed(t, city.id)) {
            return str(t, "couponName") + "不能在当前城市使用";
        }
        if (lng(t, "isInit", 0) > 0 && !isNew(u, replacing == null ? null : replacing.orderNo)) {
            return "此券仅限新用户使用";
        }
        double min = dbl(t, "minimumAmount", 0);
        if (p.dishTotal < min) {
            return "此券" + (min == (int) min ? String.valueOf((int) min) : String.valueOf(min)) + "元起用";
        }
        if (lng(t, "isLimitDish", 0) > 0) {
            boolean found = false;
            for (JsonElement id : array(t, "limitItemList")) {
                found |= p.qty.containsKey(id.getAsLong());
            }
            if (!found) {
                return "此券仅限指定菜品使用";
            }
        }
        int limit = (int) lng(t, "limit", 0), same = 0, goods = 0;
        for (CouponItem chosen : p.coupons) {
            if (chosen == it) {
                return "兑换券重复";
            }
            same += chosen.couponId == it.couponId ? 1 : 0;
            goods += lng(coupons.get(chosen.couponId), "isLimitDish", 0) > 0 ? 1 : 0;
        }
        if (limit != 0 && same >= limit) {
            return "此券每单仅限使用" + limit + "张";
        }
        JsonObject rule = seed.getAsJsonObject("couponLimitRule");
        int max = (int) lng(rule, "maxUseNum", 0), cashMax = (int) lng(rule, "cashMaxUseNum", 0), goodsMax = (int) lng(rule, "goodsMaxUseNum", 0);
        if (max != 0 && p.coupons.size() >= max) {
            return "每单兑换券仅限使用" + max + "张";
        }
        if (lng(t, "isLimitDish", 0) == 0 && cashMax != 0 && p.coupons.size() - goods >= cashMax) {
            return "现金兑换券仅限使用" + cashMax + "张";
        }
        if (lng(t, "isLimitDish", 0) > 0 && goodsMax != 0 && goods >= goodsMax) {
            return "菜品兑换券仅限使用" + goodsMax + "张";
        }
        return null;
    }

    /**
     * Prices a cart: dish lines at their current prices, the delivery fee, the city's policies and
     * the coupons. strict (order creation) refuses what can't be sold or used; otherwise (preview)
     * unknown dishes and unusable coupons are left out.
     */
    Priced price(City city, User u, JsonArray dishs, JsonArray couponIds, boolean strict, Order replacing) {
        Priced p = new Priced();
        Map<Long, Integer> want = new LinkedHashMap<>();
        for (JsonElement e : dishs) {
            int num = e.isJsonObject() ? (int) lng(e.getAsJsonObject(), "num", lng(e.getAsJsonObject(), "count", 1)) : 1;
            if (num > 0) {
                want.merge(dishId(e), num, Integer::sum);
            }
        }
        if (strict && want.isEmpty()) {
            throw error(400, "您还没有点餐");
        }
        for (Map.Entry<Long, Integer> w : want.entrySet()) {
            Dish d = dishes.get(w.getKey());
            if (d == null || (city != null && d.cityId != city.id)) {
                if (strict) {
                    throw error(400, "菜品不存在或不属于当前城市");
                }
                continue;
            }
            int num = w.getValue();
            if (strict) {
                checkDish(d, num, u, replacing);
            }
            p.lines.add(obj("dishId", d.id, "num", num, "dishName", d.name, "unitPrice", d.unitPrice()));
            p.qty.put(d.id, num);
            p.count += num;
            p.dishTotal += d.unitPrice() * num;
            p.oriTotal += d.price * num;
        }
        p.dishTotal = round2(p.dishTotal);
        p.oriTotal = round2(p.oriTotal);
        p.fee = p.lines.isEmpty() ? 0 : feeFor(p.dishTotal);
        if (city != null && !p.lines.isEmpty()) {
            for (JsonObject pol : policies) {
                if (lng(pol, "cityId", 0) == city.id && p.dishTotal >= dbl(pol, "threshold", 0)) {
                    JsonObject pj = policyJson(pol);
                    p.policies.add(pj);
                    p.minus += dbl(pol, "minus", 0);
                    for (JsonElement g : pj.getAsJsonArray("dishs")) {
                        p.gifts.add(g.getAsJsonObject());
                    }
                }
            }
        }
        double sum = 0;
        for (JsonElement e : couponIds) {
            CouponItem it = couponItems.get(e.getAsLong());
            String why = couponProblem(it, u, city, p, replacing, strict);
            if (why != null) {
                if (strict) {
                    throw error(400, why);
                }
                continue;
            }
            p.coupons.add(it);
            sum += dbl(coupons.get(it.couponId), "price", 0);
        }
        p.ori = round2(p.oriTotal + p.fee);
        p.discount = round2(p.oriTotal - p.dishTotal + p.minus);
        double due = Math.max(0, p.ori - p.discount);
        p.coupon = round2(Math.min(sum, due));
        p.total = round2(due - p.coupon);
        return p;
    }

    JsonObject pricedJson(Priced p) {
        List<JsonObject> cs = new ArrayList<>();
        for (CouponItem it : p.coupons) {
            cs.add(couponJson(it, cs.size()));
        }
        return obj("dishs", p.lines, "dishCount", p.count, "oriPrice", p.ori, "discountFee", p.discount,
                "couponFee", p.coupon, "deliveryFee", p.fee, "policy", p.policies, "coupons", cs,
                "customerPhone", str(seed, "customerPhone"), "rate", 0);
    }

    Object virtualOrder(Call c) {
        User u = c.login();
        City city = c.city();
        Priced p = price(city, u, array(c.data, "dishs"), array(c.data, "couponItemIds"), false, null);
        JsonObject o = pricedJson(p);
        put(o, "totalPrice", p.total);
        put(o, "orderStatus", 1);
        double lat = dbl(c.data, "geoLat", 0), lng = dbl(c.data, "geoLng", 0);
        Branch b = lat == 0 && lng == 0 ? null : branchAt(lat, lng);
        put(o, "ifOutTime", false);
        put(o, "expectedTime", "");
        put(o, "requirement", "");
        put(o, "branchId", b == null ? 0 : b.id);
        return o;
    }

    void refreshOrders() {
        long now = millis();
        JsonObject flow = seed.getAsJsonObject("orderFlowMinutes");
        long timeout = lng(seed, "payTimeoutMinutes", 15) * 60_000L;
        for (Order o : orders.values()) {
            if (o.status == 1 && !o.expired && now - o.createdAt > timeout) {
                o.expired = true;
                release(o);
            }
            if (o.status == 2 || o.status == 4 || o.status == 5) {
                long m = (now - o.paidAt) / 60_000L;
                o.status = m >= lng(flow, "done", 30) ? 10 : m >= lng(flow, "delivering", 10) ? 5
                        : m >= lng(flow, "confirmed", 2) ? 4 : 2;
            }
        }
    }

    /** gives back what an unpaid order holds: stock and coupons */
    void release(Order o) {
        for (Map.Entry<Long, Integer> q : o.priced.qty.entrySet()) {
            Dish d = dishes.get(q.getKey());
            if (d != null) {
                d.stock += q.getValue();
            }
        }
        for (CouponItem it : o.priced.coupons) {
            if (o.orderNo.equals(it.orderNo)) {
                it.orderNo = null;
            }
        }
    }

    void reserve(Order o) {
        for (Map.Entry<Long, Integer> q : o.priced.qty.entrySet()) {
            dishes.get(q.getKey()).stock -= q.getValue();
        }
        for (CouponItem it : o.priced.coupons) {
            it.orderNo = o.orderNo;
        }
    }

    Order ownOrder(User u, String orderNo) {
        Order o = orders.get(orderNo.trim());
        if (o == null || o.userId != u.id || o.deleted) {
            throw error(404, "订单不存在");
        }
        return o;
    }

    Object createOrder(Call c) {
        User u = c.login();
        City city = c.city();
        if (city == null || !city.delivery) {
            throw error(400, "该城市暂未开通外卖");
        }
        JsonObject ot = openTime(city);
        if (!ot.get("ifService").getAsBoolean()) {
            throw error(400, "不在营业时间内，" + fmt(city.service) + "开始接单");
        }
        String address = str(c.data, "address").trim(), username = str(c.data, "username").trim(), telnum = str(c.data, "telnum").trim();
        if (address.isEmpty()) {
            throw error(400, "请选择送餐地址");
        }
        if (username.isEmpty()) {
            throw error(400, "请填写联系人");
        }
        if (telnum.isEmpty()) {
            throw error(400, "请验证手机号");
        }
        String requirement = str(c.data, "requirement");
        if (requirement.length() > 50) {
            throw error(400, "要求说明不得超过50个字");
        }
        double lat = dbl(c.data, "geoLat", 0), lng = dbl(c.data, "geoLng", 0);
        Branch b = lat == 0 && lng == 0 ? null : branchAt(lat, lng);
        if ((lat != 0 || lng != 0) && b == null) {
            throw error(400, "该地址不在配送范围内");
        }
        Order old = orders.get(str(c.data, "orderNo").trim());
        if (old != null && (old.userId != u.id || old.status != 1 || old.expired || old.deleted)) {
            old = null;
        }
        Priced p = price(city, u, array(c.data, "dishs"), array(c.data, "couponItemIds"), true, old);
        if (p.dishTotal < city.startMoney) {
            throw error(400, "未达到起送金额" + (int) city.startMoney + "元");
        }
        if (old != null) {
            release(old);
        }
        Order o = old != null ? old : new Order();
        if (old == null) {
            o.orderNo = now().format(NO) + String.format("%03d", seq++ % 1000);
        }
        o.userId = u.id;
        o.cityId = city.id;
        o.createdAt = millis();
        o.createTime = ts();
        o.username = username;
        o.address = address;
        o.telnum = telnum;
        o.requirement = requirement;
        // a time the order screen offered (/order/expect_times); anything else (its hint) means none
        String expected = str(c.data, "expectedTime");
        o.expectedTime = expectTimes(city).contains(expected) ? expected : "";
        o.geoLat = lat;
        o.geoLng = lng;
        o.branchId = b == null ? 0 : b.id;
        o.priced = p;
        reserve(o);
        orders.put(o.orderNo, o);
        return orderJson(o);
    }

    JsonObject orderJson(Order o) {
        JsonObject j = pricedJson(o.priced);
        put(j, "orderNo", o.orderNo);
        put(j, "orderStatus", o.status);
        put(j, "username", o.username);
        put(j, "address", o.address);
        put(j, "telnum", o.telnum);
        put(j, "requirement", o.requirement);
        put(j, "createTime", o.createTime);
        put(j, "expectedTime", o.expectedTime);
        put(j, "cashFee", o.cashFee);
        put(j, "ifOutTime", o.status == 1 && o.expired);
        put(j, "walletFee", o.walletFee);
        put(j, "wallet", o.walletFee);
        put(j, "onlineFee", o.onlineFee);
        put(j, "pointsFee", o.pointsFee);
        put(j, "points", o.pointsUsed);
        put(j, "payType", o.payType);
        put(j, "ifComment", o.commented);
        put(j, "totalFee", o.priced.total);
        if (o.status == 5 || o.status == 10) {
            JsonArray couriers = seed.getAsJsonArray("couriers");
            put(j, "deliveryInfo", couriers.get(Math.abs(o.orderNo.hashCode()) % couriers.size()));
        }
        return j;
    }

    List<JsonObject> orderList(User u) {
        List<Order> mine = new ArrayList<>();
        for (Order o : orders.values()) {
            if (o.userId == u.id && !o.deleted) {
                mine.add(o);
            }
        }
        mine.sort((a, b) -> Long.compare(b.createdAt, a.createdAt));
        List<JsonObject> list = new ArrayList<>();
        for (Order o : mine) {
            list.add(obj("orderNo", o.orderNo, "createTime", o.createTime, "totalFee", o.priced.total,
                    "orderStatus", o.status, "ifComment", o.commented, "ifOutTime", o.status == 1 && o.expired));
        }
        return list;
    }

    void cancel(Order o, User u) {
        if (o.status == 1) {
            if (!o.expired) {
                release(o);
            }
        } else {
            release(o);
            if (o.pointsUsed > 0) {
                addPoints(u, o.pointsUsed, "订单" + o.orderNo + "取消，退还积分", false);
            }
            if (o.walletFee > 0) {
                addWallet(u, o.walletFee, "退款", o.orderNo);
            }
            int earned = earned(o);
            if (earned > 0) {
                addPoints(u, -earned, "订单" + o.orderNo + "取消，扣回积分", true);
            }
        }
        o.status = 6;
    }

    Object cancelOrder(Call c) {
        User u = c.login();
        Order o = ownOrder(u, str(c.data, "orderNo"));
        if (o.status != 1 && o.status != 2) {
            throw error(400, o.status == 6 ? "订单已取消" : "订单已开始备餐，不能取消，请联系客服");
        }
        cancel(o, u);
        return null;
    }

    Object deleteOrders(Call c) {
        User u = c.login();
        JsonArray nos = array(c.data, "orderNos");
        if (nos.size() == 0) {
            throw error(400, "您没有选择任何订单");
        }
        List<Order> list = new ArrayList<>();
        for (JsonElement e : nos) {
            Order o = ownOrder(u, e.getAsString());
            if (o.status == 2 || o.status == 4 || o.status == 5) {
                throw error(400, "订单" + o.orderNo + "正在进行中，不能删除");
            }
            list.add(o);
        }
        for (Order o : list) {
            if (o.status == 1) {
                cancel(o, u);
            }
            o.deleted = true;
        }
        return null;
    }

    Object unlockCoupon(Call c) {
        User u = c.login();
        Order o = ownOrder(u, str(c.data, "orderNo"));
        if (o.status != 1) {
            throw error(400, "订单已支付，不能退回兑换券");
        }
        long id = lng(c.data, "couponItemId", 0);
        CouponItem it = couponItems.get(id);
        if (it == null || !o.priced.coupons.remove(it)) {
            throw error(404, "兑换券不在该订单中");
        }
        it.orderNo = null;
        JsonArray ids = new JsonArray();
        for (CouponItem left : o.priced.coupons) {
            ids.add(left.itemId);
        }
        JsonArray lines = new JsonArray();
        for (JsonObject l : o.priced.lines) {
            lines.add(l);
        }
        Priced p = price(cities.get(o.cityId), u, lines, ids, false, o);
        o.priced = p;
        return orderJson(o);
    }

    int earned(Order o) {
        return (int) Math.floor((o.priced.total - o.pointsFee) * dbl(seed, "pointsPerYuan", 1));
    }

    void settle(Order o, User u, int payType, int points, double pointsFee, double wallet, double rest) {
        o.status = 2;
        o.paidAt = millis();
        o.payType = payType;
        o.pointsUsed = points;
        o.pointsFee = pointsFee;
        o.walletFee = wallet;
        o.cashFee = payType == 1 ? rest : 0;
        o.onlineFee = payType == 1 ? 0 : rest;
        if (points > 0) {
            addPoints(u, -points, "订单" + o.orderNo + "抵扣", false);
        }
        if (wallet > 0) {
            addWallet(u, -wallet, "消费", o.orderNo);
        }
        int earned = earned(o);
        if (earned > 0) {
            addPoints(u, earned, "订单" + o.orderNo + "消费奖励", true);
        }
    }

    Object pay(Call c) {
        User u = c.login();
        Order o = ownOrder(u, str(c.data, "orderNo"));
        if (o.status != 1) {
            throw error(400, o.status == 6 ? "订单已取消" : "订单已支付");
        }
        if (o.expired) {
            throw error(400, "订单已过期，请重新下单");
        }
        int payType = (int) lng(c.data, "payType", 1);
        if (payType < 1 || payType > 4) {
            throw error(400, "不支持的支付方式");
        }
        int usePoints = (int) lng(c.data, "usePoints", 0);
        double useWallet = round2(dbl(c.data, "useWallet", 0));
        if (usePoints < 0 || useWallet < 0) {
            throw error(400, "参数错误");
        }
        double pointsFee = 0;
        if (usePoints > 0) {
            if (usePoints > u.points) {
                throw error(400, "积分不足");
            }
            if (usePoints % rate() != 0 || (usePoints / rate()) % 10 != 0) {
                throw error(400, "积分须按10元的整数倍抵扣");
            }
            pointsFee = usePoints / rate();
        }
        if (useWallet > 0) {
            if (u.walletPassword == null) {
                throw error(1005, "请先设置支付密码");
            }
            if (locked(u)) {
                throw error(1004, "钱包已锁定，请通过手机验证重设支付密码");
            }
            if (millis() - u.walletVerifiedAt > 10 * 60_000L) {
                throw error(1010, "请先验证支付密码");
            }
            if (useWallet > round2(u.wallet)) {
                throw error(400, "钱包余额不足");
            }
        }
        double rest = round2(o.priced.total - pointsFee - useWallet);
        if (rest < 0) {
            throw error(400, "抵扣金额超过订单金额");
        }
        JsonObject info = obj("payMode", payType);
        if (payType == 1 || rest == 0) {
            settle(o, u, payType, usePoints, pointsFee, useWallet, rest);
            u.walletVerifiedAt = 0;
        } else {
            // an online payment: the order waits for the platform's confirmation, which never comes here
            o.payType = payType;
            if (payType == 2) {
                alipayPending.put(o.orderNo, new double[] {usePoints, pointsFee, useWallet, rest});
                put(info, "paySign", alipaySign(o.orderNo, rest, "小夜猫订单" + o.orderNo));
            } else if (payType == 3) {
                put(info, "payUrl", base + "/pay/wap?orderNo=" + o.orderNo);
            } else {
                put(info, "wxPay", wxPay(o.orderNo));
            }
        }
        return info;
    }

    Object payOrderOld(Call c) {
        User u = c.login();
        Order o = ownOrder(u, str(c.data, "orderNo"));
        if (o.status != 1 || o.expired) {
            throw error(400, o.expired ? "订单已过期，请重新下单" : "订单已支付或已取消");
        }
        int payType = (int) lng(c.data, "payType", 1);
        if (payType == 1 || o.priced.total == 0) {
            settle(o, u, payType, 0, 0, 0, o.priced.total);
            return obj("orderNo", o.orderNo);
        }
        o.payType = payType;
        return obj("orderNo", o.orderNo, "signData", alipaySign(o.orderNo, o.priced.total, "小夜猫订单" + o.orderNo));
    }

    /**
     * Alipay's answer to a payment, as the app hands it on: content (the order string's fields and
     * success="true"), sign and sign_type. No Alipay key is held here to check the signature, so
     * the content is checked against the order string issued for the order or recharge, and a
     * paid answer settles it. Answers the orderNo.
     */
    Object checkSign(Call c) {
        User u = c.login();
        Map<String, String> f = new HashMap<>();
        for (String pair : str(c.data, "content").split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                f.put(pair.substring(0, i), pair.substring(i + 1).replace("\"", ""));
            }
        }
        String no = f.containsKey("out_trade_no") ? f.get("out_trade_no") : "";
        Recharge r = recharges.get(no);
        Order o = orders.get(no);
        double[] pending = alipayPending.get(no);
        double fee = r != null ? dbl(r.product, "productPrice", 0) : pending != null ? pending[3] : -1;
        if (!"true".equals(f.get("success")) || !String.format("%.2f", fee).equals(f.get("total_fee"))
                || (r != null ? r.userId != u.id || r.payMode != 1 : o == null || o.userId != u.id)) {
            throw error(400, "支付签名验证失败");
        }
        if (r != null && !r.paid) {
            r.paid = true;
            addWallet(u, fee + dbl(r.product, "addOnValue", 0), "充值", no);
        } else if (o != null && o.status == 1 && !o.expired) {
            alipayPending.remove(no);
            settle(o, u, 2, (int) pending[0], pending[1], pending[2], pending[3]);
        }
        return obj("orderNo", no);
    }

    Object payQuery(Call c) {
        User u = c.login();
        String no = str(c.data, "orderNo").trim();
        Recharge r = recharges.get(no);
        if (r != null && r.userId == u.id) {
            return obj("orderNo", no, "paid", r.paid);
        }
        Order o = ownOrder(u, no);
        return obj("orderNo", no, "paid", o.status != 1 && o.status != 6, "orderStatus", o.status);
    }

    Object showOrder(Call c, boolean rated) {
        User u = c.login();
        Order o = ownOrder(u, str(c.data, "orderNo"));
        if (o.status != 10) {
            throw error(400, "订单完成后才能评价");
        }
        if (o.commented) {
            throw error(400, "您已经评价过该订单");
        }
        String content = str(c.data, "content").trim();
        if (content.isEmpty()) {
            throw error(400, "呃...说点什么吧");
        }
        if (content.length() > 140) {
            throw error(400, "评价不能超过140个字");
        }
        long taste = lng(c.data, "tasteLevel", 0), speed = lng(c.data, "deliveryLevel", 0);
        if (rated && (c.data.has("tasteLevel") || c.data.has("deliveryLevel")) && (taste < 1 || taste > 5 || speed < 1 || speed > 5)) {
            throw error(400, taste < 1 || taste > 5 ? "请选择美味指数" : "请选择配送速度");
        }
        o.commented = true;
        o.comment = obj("content", content, "image", str(c.data, "image"), "tasteLevel", taste, "deliveryLevel", speed, "time", ts());
        int points = (int) lng(seed, "showPoints", 0);
        if (points > 0) {
            addPoints(u, points, "评价订单" + o.orderNo, true);
        }
        return rated ? base + "/h5/show/" + o.orderNo : null;
    }

    Object showCallback(Call c) {
        Order o = ownOrder(c.login(), str(c.data, "orderNo"));
        if (!o.commented) {
            throw error(400, "请先评价订单");
        }
        o.showShared = true;
        return null;
    }

    // ================================================================ web pages

    /** HTML for a GET of the web pages the data names, or null. */
    synchronized String webPage(String path, String query) {
        String title = null, body = null;
        String[] p = path.split("/");
        if (path.equals("/pay/wap")) {
            String no = query == null ? "" : query.replaceAll(".*orderNo=([^&]*).*", "$1");
            title = "在线支付";
            body = "订单 " + no + " 尚未支付：本地服务器不连接支付平台。";
        } else if (p.length == 3 && seed.getAsJsonObject("pages").has(p[2])) {
            JsonObject page = seed.getAsJsonObject("pages").getAsJsonObject(p[2]);
            title = str(page, "title");
            body = str(page, "body");
        } else if (p.length == 4 && p[2].equals("news")) {
            for (JsonObject n : news) {
                if (str(n, "newsId").equals(p[3])) {
                    title = str(n, "title");
                    body = str(n, "body") + "<p>" + str(n, "createOn") + "</p>";
                }
            }
        } else if (p.length == 4 && p[2].equals("dish")) {
            try {
                Dish d = dishes.get(Long.parseLong(p[3]));
                if (d != null) {
                    title = d.name;
                    body = "<img src=\"" + str(d.json, "bigImage") + "\"/><p>" + str(d.json, "description") + "</p><p>￥"
                            + d.unitPrice() + "</p>";
                }
            } catch (NumberFormatException ignored) {
                // not a dish
            }
        } else if (p.length == 4 && (p[2].equals("show") || p[2].equals("redpackage"))) {
            Order o = orders.get(p[3]);
            if (o != null && p[2].equals("show") && o.comment != null) {
                title = "晒单";
                body = str(o.comment, "content") + (has(o.comment, "image") ? "<img src=\"" + str(o.comment, "image") + "\"/>" : "");
            } else if (o != null && p[2].equals("redpackage")) {
                title = "小夜猫夜宵红包";
                body = "好友送你一个夜宵红包：输入兑换码 " + users.get(o.userId).exclusiveCode() + " 领取10元兑换券。";
            }
        }
        if (title == null) {
            return null;
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1><div>" + body + "</div></body></html>";
    }

    // exposed for tests and the console

    synchronized String lastCode(String mobile) {
        String[] s = smsCodes.get(mobile);
        return s == null ? null : s[0];
    }
}
