/*
 * The billing part of the platform server stand-in (the pay server): payment keys, receipts,
 * subscriptions, payments owed to players, lounge points, payment limits and the external payment
 * page, whose answer carries the app-scheme address the page returns to.
 */
package com.galvano.platform.stub;

import com.android.billingclient.api.PlayStore;
import com.galvano.platform.stub.PlatformServer.Refusal;
import com.galvano.platform.stub.PlatformServer.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class PlatformBilling {
    private static final Map<String, String> CURRENCIES = Map.of("KR", "KRW", "JP", "JPY");
    private static final Map<String, double[]> LIMITS = Map.of("KRW", new double[]{70000, 300000, 500000},
            "JPY", new double[]{5000, 30000, 50000}, "USD", new double[]{50, 200, 500});

    private final PlatformServer server;
    private final AtomicInteger serial = new AtomicInteger();

    /** Each payment by key: userkey, product_id, is_subscription, user_purchase_data, and once paid "paid" and its receipt. */
    public final Map<String, JSONObject> payments = new ConcurrentHashMap<>();
    /** The payment keys of paid items that each player has not got yet. */
    public final Map<String, List<String>> owed = new ConcurrentHashMap<>();
    /** The purchase tokens whose subscriptions the SDK asked to check again. */
    public final List<String> subscriptionChecks = new CopyOnWriteArrayList<>();
    /** Total and pending lounge points by user key, for the players who have a lounge account. */
    public final Map<String, double[]> loungePoints = new ConcurrentHashMap<>();
    /** The limit each unit code chose, by unit code and currency ("unit/KRW"). */
    public final Map<String, Double> limits = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> externalCodes = new ConcurrentHashMap<>();
    /** How many receipt requests from now the pay server is too busy to answer (-500). */
    public volatile int receiptOutages;
    /** Whether the store answers the pay server's receipt checks; when it does, it confirms only the tokens it sold. */
    public volatile boolean storeConfirmsReceipts = true;

    PlatformBilling(PlatformServer server) {
        this.server = server;
        server.route("GET /v1/pay/market/info", this::marketInfo);
        server.route("POST /v1/pay/token", this::token);
        server.route("GET /v1/pay/info", this::info);
        server.route("POST /v1/pay/receipt", this::receipt);
        server.route("POST /v1/pay/subscription/check", this::subscriptionCheck);
        server.route("GET /v1/pay/subscription/restore", this::subscriptionRestore);
        server.route("GET /v1/pay/fail/restore", this::failRestore);
        server.route("GET /v1/pay/subscriptions", this::subscriptions);
        server.route("GET /v1/lounge/user/games", this::loungeUser);
        server.route("GET /v1/lounge/point", this::loungePoint);
        server.route("GET /v1/pay/limit", this::limitInfo);
        server.route("POST /v1/pay/limit", this::updateLimit);
        server.route("POST /v1/pay/external/code", this::externalCode);
        server.route("GET /pg/external", this::externalPage);
    }

    /** A paid payment of the product that the player has not got; its key. */
    public String owe(String userKey, String productId) throws JSONException {
        String key = issue(userKey, productId, false, "");
        payments.get(key).put("paid", true);
        owed.computeIfAbsent(userKey, k -> new CopyOnWriteArrayList<>()).add(key);
        return key;
    }

    private String issue(String userKey, String productId, boolean subscription, String userPurchaseData) throws JSONException {
        String key = "PK-" + serial.incrementAndGet();
        payments.put(key, new JSONObject().put("userkey", userKey).put("product_id", productId)
                .put("is_subscription", subscription).put("user_purchase_data", userPurchaseData).put("paid", false));
        return key;
    }

    private static JSONObject body(Request request) throws JSONException {
        return new JSONObject(request.body.isEmpty() ? "{}" : request.body);
    }

    private static String user(String userKey) {
        if (userKey == null || userKey.isEmpty()) {
            throw new Refusal(-3600, "NO_USER");
        }
        return userKey;
    }

    private JSONObject marketInfo(Request request) throws JSONException {
        server.checkClient(request);
        return new JSONObject().put("market_code", request.query.get("market_code"));
    }

    private JSONObject token(Request request) throws JSONException {
        server.checkClient(request);
        JSONObject body = body(request);
        String key = issue(user(body.optString("userkey")), body.getString("product_id"), body.optBoolean("is_subscription"), body.optString("user_purchase_data"));
        return new JSONObject().put("payment_key", key);
    }

    private JSONObject info(Request request) throws JSONException {
        server.checkClient(request);
        JSONObject payment = payments.get(request.query.getOrDefault("payment_key", ""));
        if (payment == null) {
            throw new Refusal(-105, "UNKNOWN_PAYMENT");
        }
        return new JSONObject().put("user_purchase_data", payment.optString("user_purchase_data"));
    }

    /** Takes a store purchase for its payment: same buyer and product, a receipt the store sold, which pays one payment once. */
    private JSONObject receipt(Request request) throws JSONException {
        server.checkClient(request);
        synchronized (this) {
            if (receiptOutages > 0) {
                receiptOutages--;
                throw new Refusal(-500, "BUSY");
            }
        }
        JSONObject body = body(request);
        String key = body.optString("payment_key");
        JSONObject payment = payments.get(key);
        if (payment == null) {
            throw new Refusal(-105, "UNKNOWN_PAYMENT");
        }
        String receipt = body.optString("receipt");
        if (!payment.getString("userkey").equals(body.optString("userkey")) || !payment.getString("product_id").equals(body.optString("product_id"))
                || !storeConfirmsReceipts || !PlayStore.sold(receipt)) {
            throw new Refusal(-106, "INVALID_RECEIPT");
        }
        synchronized (this) {
            if (payment.optBoolean("paid")) {
                throw new Refusal(receipt.equals(payment.optString("receipt")) ? -104 : -106, "ALREADY_PAID");
            }
            if (payments.values().stream().anyMatch(paid -> receipt.equals(paid.optString("receipt")))) {
                throw new Refusal(-104, "RECEIPT_ALREADY_USED");
            }
            payment.put("paid", true).put("receipt", receipt).put("order_id", body.optString("order_id"));
        }
        return new JSONObject().put("payment_key", key);
    }

    private JSONObject subscriptionCheck(Request request) throws JSONException {
        server.checkClient(request);
        subscriptionChecks.add(body(request).getString("receipt"));
        return new JSONObject();
    }

    private List<JSONObject> paidSubscriptions(String userKey) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        for (Map.Entry<String, JSONObject> entry : payments.entrySet()) {
            JSONObject payment = entry.getValue();
            if (payment.getString("userkey").equals(userKey) && payment.optBoolean("is_subscription") && payment.optBoolean("paid")) {
                found.add(new JSONObject().put("payment_key", entry.getKey()).put("product_id", payment.getString("product_id")));
            }
        }
        return found;
    }

    /** The keys as the SDK reads them: a JSON array in the string payment_key; -109 for none. */
    private static JSONObject keys(List<String> keys) throws JSONException {
        if (keys.isEmpty()) {
            throw new Refusal(-109, "NOTHING_TO_RESTORE");
        }
        return new JSONObject().put("payment_key", new JSONArray(keys).toString());
    }

    private JSONObject subscriptionRestore(Request request) throws JSONException {
        server.checkClient(request);
        List<String> keys = new ArrayList<>();
        for (JSONObject subscription : paidSubscriptions(user(request.query.get("userkey")))) {
            keys.add(subscription.getString("payment_key"));
        }
        return keys(keys);
    }

    private JSONObject failRestore(Request request) throws JSONException {
        server.checkClient(request);
        return keys(owed.getOrDefault(user(request.query.get("userkey")), List.of()));
    }

    private JSONObject subscriptions(Request request) throws JSONException {
        server.checkClient(request);
        return new JSONObject().put("subscriptions", new JSONArray(paidSubscriptions(user(request.query.get("userkey")))));
    }

    private JSONObject loungeUser(Request request) throws JSONException {
        server.checkClient(request);
        String userKey = user(request.query.get("userkey"));
        if (!loungePoints.containsKey(userKey)) {
            throw new Refusal(-100, "NOT_LOUNGE_USER");
        }
        return new JSONObject().put("service_user_id", "lounge-" + userKey).put("userkey", userKey).put("game_code", 1)
                .put("point_user_type", "NORMAL").put("registration_date", 1700000000000L);
    }

    private JSONObject loungePoint(Request request) throws JSONException {
        server.checkClient(request);
        double[] points = loungePoints.get(request.query.getOrDefault("service_user_id", "").replaceFirst("^lounge-", ""));
        if (points == null) {
            throw new Refusal(-100, "NOT_LOUNGE_USER");
        }
        return new JSONObject().put("total_point", points[0]).put("pending_point", points[1]).put("expiration_point", new JSONObject());
    }

    private JSONObject limitInfo(Request request) throws JSONException {
        server.checkClient(request);
        String unit = user(request.query.get("userkey"));
        String currency = CURRENCIES.getOrDefault(request.query.getOrDefault("country_code", ""), "USD");
        Double chosen = limits.get(unit + "/" + currency);
        JSONArray items = new JSONArray();
        for (double price : LIMITS.get(currency)) {
            items.put(new JSONObject().put("label", String.format("%,.0f %s", price, currency)).put("price", price)
                    .put("selected", chosen != null && chosen == price));
        }
        return new JSONObject().put("currency_code", currency).put("items", items);
    }

    private JSONObject updateLimit(Request request) throws JSONException {
        server.checkClient(request);
        JSONObject body = body(request);
        String currency = body.optString("currency_code");
        double price = body.optDouble("price");
        double[] allowed = LIMITS.get(currency);
        if (allowed == null || Arrays.stream(allowed).noneMatch(limit -> limit == price)) {
            throw new Refusal(-400, "NO_SUCH_LIMIT");
        }
        limits.put(user(body.optString("userkey")) + "/" + currency, price);
        return new JSONObject();
    }

    private JSONObject externalCode(Request request) throws JSONException {
        server.checkClient(request);
        JSONObject body = body(request);
        user(body.optString("userkey"));
        String code = "OTC-" + serial.incrementAndGet();
        externalCodes.put(code, body);
        return new JSONObject().put("one_time_code", code).put("payment_url", server.url() + "/pg/external?code=" + code);
    }

    /** The player pays on the page: the payment is made under a new key, and the page returns to the game's scheme with it. */
    private JSONObject externalPage(Request request) throws JSONException {
        JSONObject order = externalCodes.remove(request.query.getOrDefault("code", ""));
        if (order == null) {
            throw new Refusal(-3123, "UNKNOWN_CODE");
        }
        String key = issue(order.getString("userkey"), order.getString("product_id"), order.optBoolean("is_subscription"), "");
        payments.get(key).put("paid", true);
        String callback = new JSONObject().put("status", 1).put("result", new JSONObject().put("paymentKey", key)).toString();
        return new JSONObject().put("payment_key", key).put("return_url", order.getString("return_scheme") + "://callback?callback="
                + Base64.getUrlEncoder().encodeToString(callback.getBytes(StandardCharsets.UTF_8)));
    }
}
