package com.jalralor.snacks.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The stand-in backend's records and JSON helpers. Fields that are not transient go on the wire
 * under the names the app's entity classes read.
 */
final class Model {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** A refused request: status and text go into the reply envelope. */
    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;

        ApiError(int status, String text) {
            super(text);
            this.status = status;
        }
    }

    static ApiError error(int status, String text) {
        return new ApiError(status, text);
    }

    static final class City {
        JsonObject json;
        long id;
        String name;
        String code;
        boolean delivery;
        /** minutes of the day; -1 when the city has no hours */
        int service = -1, open = -1, close = -1;
        double startMoney;
        double[] bounds;
        final List<Branch> branches = new ArrayList<>();
    }

    static final class Branch {
        int id;
        String name;
        /** each polygon is a list of {lng, lat} */
        final List<double[][]> polygons = new ArrayList<>();
    }

    static final class Dish {
        JsonObject json;
        long id;
        long cityId;
        final List<Long> tags = new ArrayList<>();
        String name;
        double price;
        double discountPrice;
        boolean discount, free, comingSoon, removed;
        int stock;
        int limitType, limitNum;
        /** minute of the day a discount ends, -1 for none */
        int discountUntil = -1;

        double unitPrice() {
            return discount || free ? discountPrice : price;
        }
    }

    static final class User {
        long id;
        String mobile = "";
        String nickName = "";
        String consignee = "";
        String avatar = "";
        String address = "";
        String openId = "";
        String plat = "";
        String passwd;
        String walletPassword;
        double wallet;
        int points;
        int lifetimePoints;
        int wrongTries;
        long walletVerifiedAt;
        int remindStatus = 1;
        final Set<String> devices = new HashSet<>();
        final Set<Long> favorites = new LinkedHashSet<>();
        /** exchange code -> times this user redeemed it */
        final Map<String, Integer> codesUsed = new HashMap<>();
        /** share platform -> day of the last rewarded share */
        final Map<String, String> shareDays = new HashMap<>();
        final Set<String> verifiedPhones = new HashSet<>();
        /** newest first */
        final List<JsonObject> pointsLog = new ArrayList<>();
        final List<JsonObject> walletLog = new ArrayList<>();

        String exclusiveCode() {
            return "9" + String.format("%07d", id);
        }
    }

    /** AddressInfo on the wire. */
    static final class Address {
        String addressId;
        long userInfoId;
        int branchId;
        String name;
        String mobile;
        String cityId;
        String cityName;
        String areaId;
        String areaName;
        String address;
        double geoLat;
        double geoLng;
        String cityCode;
    }

    static final class CouponItem {
        long itemId;
        long couponId;
        long userId;
        String code;
        String startDate;
        String endDate;
        /** the unpaid or paid order that holds it, null when free */
        String orderNo;
        boolean seen;
        long createdAt;
    }

    /** A priced cart: lines, fees, applied policies and coupons. */
    static final class Priced {
        final List<JsonObject> lines = new ArrayList<>();
        final Map<Long, Integer> qty = new HashMap<>();
        final List<JsonObject> policies = new ArrayList<>();
        final List<JsonObject> gifts = new ArrayList<>();
        final List<CouponItem> coupons = new ArrayList<>();
        int count;
        double dishTotal, oriTotal, fee, minus, ori, discount, coupon, total;
    }

    static final class Order {
        String orderNo;
        long userId;
        long cityId;
        String createTime;
        long createdAt;
        long paidAt;
        int status = 1;
        int payType;
        boolean expired;
        boolean deleted;
        boolean commented;
        boolean showShared;
        String username = "", address = "", telnum = "", requirement = "", expectedTime = "";
        double geoLat, geoLng;
        int branchId;
        int courier;
        Priced priced;
        int pointsUsed;
        double pointsFee, walletFee, cashFee, onlineFee;
        JsonObject comment;
    }

    static final class Recharge {
        String orderNo;
        long userId;
        JsonObject product;
        int payMode;
        boolean paid;
        String createOn;
    }

    // ---- JSON helpers

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            put(o, (String) kv[i], kv[i + 1]);
        }
        return o;
    }

    static void put(JsonObject o, String key, Object value) {
        if (value != null) {
            o.add(key, value instanceof JsonElement ? (JsonElement) value : GSON.toJsonTree(value));
        }
    }

    static JsonArray arr(Iterable<?> items) {
        JsonArray a = new JsonArray();
        for (Object item : items) {
            a.add(item instanceof JsonElement ? (JsonElement) item : GSON.toJsonTree(item));
        }
        return a;
    }

    static JsonElement get(JsonObject o, String key) {
        if (o == null) {
            return null;
        }
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = get(o, key);
        return e == null ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static boolean has(JsonObject o, String key) {
        return !str(o, key).trim().isEmpty();
    }

    static long lng(JsonObject o, String key, long def) {
        try {
            JsonElement e = get(o, key);
            return e == null ? def : (long) Double.parseDouble(e.getAsString().trim());
        } catch (RuntimeException ex) {
            return def;
        }
    }

    static double dbl(JsonObject o, String key, double def) {
        try {
            JsonElement e = get(o, key);
            return e == null ? def : Double.parseDouble(e.getAsString().trim());
        } catch (RuntimeException ex) {
            return def;
        }
    }

    /** An array param; a JSON array sent as text is read too. */
    static JsonArray array(JsonObject o, String key) {
        JsonElement e = get(o, key);
        if (e == null) {
            return new JsonArray();
        }
        if (e.isJsonArray()) {
            return e.getAsJsonArray();
        }
        if (e.isJsonPrimitive()) {
            String s = e.getAsString().trim();
            if (s.startsWith("[")) {
                return GSON.fromJson(s, JsonArray.class);
            }
            JsonArray a = new JsonArray();
            if (!s.isEmpty()) {
                a.add(new JsonPrimitive(s));
            }
            return a;
        }
        return new JsonArray();
    }

    static JsonObject copy(JsonObject o, String... drop) {
        JsonObject c = o.deepCopy();
        for (String d : drop) {
            c.remove(d);
        }
        return c;
    }

    static double round2(double v) {
        return Math.round(v * 100.0) / 100.0;
    }

    static <T> List<T> page(List<T> all, JsonObject data, int defCount) {
        int start = (int) Math.max(0, lng(data, "start", 0));
        int count = (int) lng(data, "count", lng(data, "limit", defCount));
        if (count <= 0) {
            count = defCount;
        }
        if (start >= all.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(all.subList(start, Math.min(all.size(), start + count)));
    }

    private Model() {
    }
}
