/*
 * Wraps each pay-server endpoint in a static method that builds a parameter map and hands it to
 * call. call sends an authorized JSON request to the bill server's base URL plus the path, and
 * passes back the parsed result. Parameter maps start from user, which holds only the userkey, or
 * from item, which adds an ARequestItem's product, subscription flag and country. A few methods
 * turn the raw JSON into model objects (SubscriptionInfo, ExternalOneTimeCode) and pass failures
 * on as fail results. No state is kept between calls: market, country and character data are read
 * from JoypleGameInfoManager each time.
 */
package com.galvano.platform.billing;

import com.galvano.platform.billing.model.APurchase;
import com.galvano.platform.billing.model.ARequestItem;
import com.galvano.platform.billing.model.ExternalOneTimeCode;
import com.galvano.platform.billing.model.SubscriptionInfo;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JR;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.internal.net.JoypleHttpCall;
import com.galvano.platform.common.internal.net.JoypleHttpRequest;
import com.galvano.platform.common.internal.net.ServerResponseHandler;
import com.galvano.platform.common.internal.net.http.HttpContentType;
import com.galvano.platform.common.internal.net.http.HttpMethod;
import com.galvano.platform.common.internal.net.http.HttpRequestType;
import com.galvano.platform.common.server.JoypleServer;
import com.galvano.platform.common.utils.JoypleUtil;
import com.galvano.platform.user.JoypleGameCharacter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The pay server's calls. Each answers its callback with the server's result object or its error. */
public class JoypleIabAPI {

    /**
     * ServerResponseHandler gets this tag with the endpoint path appended, for example the tag
     * followed by /v1/pay/token, so each endpoint's handler is labeled separately.
     */
    private static final String TAG = JoypleUtil.GetClassTagName(JoypleIabAPI.class);

    /**
     * Every endpoint goes through here. The URL is the bill server base from JoypleServer plus
     * path, the body is JSON, and the request type is AUTHORIZATION. A null callback is allowed,
     * and the result is then dropped.
     */
    private static void call(HttpMethod method, String path, Map<String, ?> parameters, IJoypleResultCallback<JSONObject> callback) {
        JoypleHttpRequest request = new JoypleHttpRequest.Builder(JoypleServer.getInstance().getBillServerUrl() + path)
                .method(method)
                .contentType(HttpContentType.JSON)
                .requestType(HttpRequestType.AUTHORIZATION)
                .parameters(parameters)
                .build();
        // The lambda receives the handler's JoypleResult and forwards it unchanged, success or
        // failure alike.
        JoypleHttpCall.call(request, new ServerResponseHandler(TAG + path, result -> {
            if (callback != null) {
                callback.onResult(result);
            }
        }));
    }

    /**
     * Returns a fresh mutable map holding only userkey, so each caller can add its own entries
     * without affecting other calls.
     */
    private static Map<String, Object> user(String userKey) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("userkey", userKey);
        return parameters;
    }

    /** The store's settings that the pay server keeps for this game. */
    public static void requestPaymentMarketInfo(IJoypleResultCallback<JSONObject> callback) {
        Map<String, Object> parameters = new HashMap<>();
        // The market comes from the game's current info, not from a request item as in
        // requestPaymentToken.
        parameters.put("market_code", JoypleGameInfoManager.GetInstance().getMarket().getMarketCode(true));
        call(HttpMethod.GET, "/v1/pay/market/info", parameters, callback);
    }

    /** Issues the payment key that the purchase of the item goes under. */
    public static void requestPaymentToken(ARequestItem requestItem, IJoypleResultCallback<JSONObject> callback) {
        // Starts from item's userkey, product_id, is_subscription and country_code, then adds the
        // request item's own market.
        Map<String, Object> parameters = item(requestItem);
        parameters.put("market_code", requestItem.getMarket().getMarketCode(true));
        JoypleGameCharacter character = JoypleGameInfoManager.GetInstance().getCurGameCharacterInfo();
        // Character data is added only when a game character is set. It goes as one JSON string
        // under user_purchase_data, the value that requestPaymentInfo later returns for the issued
        // key.
        if (character != null) {
            Map<String, Object> userPurchaseData = new HashMap<>();
            userPurchaseData.put("character_id", character.getCharacterId());
            userPurchaseData.put("character_name", character.getName());
            parameters.put("user_purchase_data", new JSONObject(userPurchaseData).toString());
        }
        call(HttpMethod.POST, "/v1/pay/token", parameters, callback);
    }

    /**
     * Shared by requestPaymentToken and requestExternalOneTimeCode, so both identify the buyer and
     * product with the same four keys.
     */
    private static Map<String, Object> item(ARequestItem requestItem) {
        Map<String, Object> parameters = user(requestItem.getUserKey());
        parameters.put("product_id", requestItem.getProductId());
        parameters.put("is_subscription", requestItem.isSubscription());
        parameters.put("country_code", requestItem.getCountryCode());
        return parameters;
    }

    /** What the game sent with the payment when its key was issued (user_purchase_data). */
    public static void requestPaymentInfo(String paymentKey, IJoypleResultCallback<JSONObject> callback) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("payment_key", paymentKey);
        call(HttpMethod.GET, "/v1/pay/info", parameters, callback);
    }

    public static void requestSaveReceipt(APurchase purchase, IJoypleResultCallback<JSONObject> callback) {
        // The receipt parameters arrive asynchronously from the purchase; GooglePurchase answers
        // at once with its default map. On failure the error is passed on and nothing is sent.
        // This path calls callback directly, so callback must not be null here.
        purchase.getSaveReceiptParams(paramsResult -> {
            if (!paramsResult.isSuccess()) {
                callback.onResult(JoypleResult.GetFailResult(paramsResult));
                return;
            }
            // The purchase's map is sent as the request parameters exactly as built.
            call(HttpMethod.POST, "/v1/pay/receipt", paramsResult.getContent(), callback);
        });
    }

    /** Asks the pay server to check a subscription with the store again; callback may be null. */
    public static void requestPaySubscriptionCheck(String purchaseToken, IJoypleResultCallback<JSONObject> callback) {
        Map<String, Object> parameters = new HashMap<>();
        // The store's purchase token is sent under the key receipt.
        parameters.put("receipt", purchaseToken);
        call(HttpMethod.POST, "/v1/pay/subscription/check", parameters, callback);
    }

    /** The payment keys of the player's running subscriptions, as a JSON array in the string payment_key; -109 when there are none. */
    public static void requestSubscriptionItemsRestore(String userKey, IJoypleResultCallback<JSONObject> callback) {
        call(HttpMethod.GET, "/v1/pay/subscription/restore", user(userKey), callback);
    }

    /** The payment keys of paid items that the player never got, as requestSubscriptionItemsRestore gives them; -109 when none are owed. */
    public static void requestPaymentFailRestore(String userKey, IJoypleResultCallback<JSONObject> callback) {
        call(HttpMethod.GET, "/v1/pay/fail/restore", user(userKey), callback);
    }

    /**
     * Sends only the userkey and passes the server's JSON back unparsed.
     */
    public static void requestLoungeUserGames(String userKey, IJoypleResultCallback<JSONObject> callback) {
        call(HttpMethod.GET, "/v1/lounge/user/games", user(userKey), callback);
    }

    /**
     * Keyed by service_user_id rather than userkey, unlike the other lounge call.
     */
    public static void requestLoungePoint(String serviceUserId, IJoypleResultCallback<JSONObject> callback) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("service_user_id", serviceUserId);
        call(HttpMethod.GET, "/v1/lounge/point", parameters, callback);
    }

    public static void requestSubscriptions(String userKey, IJoypleResultCallback<List<SubscriptionInfo>> callback) {
        call(HttpMethod.GET, "/v1/pay/subscriptions", user(userKey), result -> {
            // callback is called directly on both paths, so it must not be null.
            if (!result.isSuccess()) {
                callback.onResult(JoypleResult.GetFailResult(result));
                return;
            }
            List<SubscriptionInfo> subscriptions = new ArrayList<>();
            // A missing subscriptions array gives an empty list, not a failure. For example, a
            // reply with a two-element array gives two SubscriptionInfo objects. optJSONObject
            // yields null for an entry that is not an object, and that null is wrapped as is.
            JSONArray array = result.getContent().optJSONArray("subscriptions");
            for (int i = 0; array != null && i < array.length(); i++) {
                subscriptions.add(new SubscriptionInfo(array.optJSONObject(i)));
            }
            callback.onResult(JoypleResult.GetSuccessResult(subscriptions));
        });
    }

    /** The payment limits the player may choose under the unit code, in the player's currency. */
    public static void requestPaymentLimitInfo(String userKey, IJoypleResultCallback<JSONObject> callback) {
        Map<String, Object> parameters = user(userKey);
        // Uses the user's country from game info, not the store account country that item sends.
        parameters.put("country_code", JoypleGameInfoManager.GetInstance().getUserCountryCode());
        call(HttpMethod.GET, "/v1/pay/limit", parameters, callback);
    }

    public static void updatePaymentLimit(String userKey, String currencyCode, double price, IJoypleResultCallback<JSONObject> callback) {
        Map<String, Object> parameters = user(userKey);
        parameters.put("currency_code", currencyCode);
        // The limit goes as a plain double alongside its currency code, for example 50.0.
        parameters.put("price", price);
        call(HttpMethod.POST, "/v1/pay/limit", parameters, callback);
    }

    /** A one-time code for paying the item on the pay server's page, which returns to the game through its app scheme. */
    public static void requestExternalOneTimeCode(ARequestItem requestItem, IJoypleResultCallback<ExternalOneTimeCode> callback) {
        Map<String, Object> parameters = item(requestItem);
        // The token is the request item's own value, empty unless it was set. The scheme is read
        // from the app's string resources at call time.
        parameters.put("external_transaction_token", requestItem.getExternalTransactionToken());
        parameters.put("return_scheme", JR.getString("joyple_app_scheme"));
        call(HttpMethod.POST, "/v1/pay/external/code", parameters, result -> {
            if (!result.isSuccess()) {
                callback.onResult(JoypleResult.GetFailResult(result));
                return;
            }
            // The code object is built even when its fields are missing, so callers check
            // ExternalOneTimeCode.isValid before opening the page.
            callback.onResult(JoypleResult.GetSuccessResult(new ExternalOneTimeCode(result.getContent())));
        });
    }
}
