/*
 * Stand-in for the Google Play store behind the Play Billing stand-in (no store runs here): the
 * products the test or start example registers, the player's purchases and what was consumed or
 * acknowledged. A purchase flow ends as cancelled unless a test's own call pays for it.
 */
package com.android.billingclient.api;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class PlayStore {
    static final Map<String, ProductDetails> products = new ConcurrentHashMap<>();
    /** The purchases the player owns and has not consumed, by token. */
    static final Map<String, JSONObject> owned = new LinkedHashMap<>();
    /** The product type ("inapp" or "subs") of each owned purchase, by token. */
    static final Map<String, String> ownedTypes = new ConcurrentHashMap<>();
    public static final Set<String> consumed = ConcurrentHashMap.newKeySet();
    public static final Set<String> acknowledged = ConcurrentHashMap.newKeySet();
    static volatile String country = "US";
    /** The state the next purchase flow ends in: 0 cancelled, 1 purchased, 2 pending. */
    static volatile int nextPurchaseState;
    private static final AtomicInteger serial = new AtomicInteger();
    /** The listener of the client that connected last, which hears purchases that complete later. */
    static volatile PurchasesUpdatedListener listener;

    private PlayStore() {
    }

    /** A product as Play lists it: productId, type, name, description, and oneTimePurchaseOfferDetails or subscriptionOfferDetails. */
    public static void addProduct(String productJson) throws JSONException {
        ProductDetails details = new ProductDetails(productJson);
        products.put(details.getProductId(), details);
    }

    public static void setCountry(String countryCode) {
        country = countryCode;
    }

    /** The next purchase flow ends with a purchase in this state (1 purchased, 2 pending) instead of a cancel. */
    public static void payNextPurchase(int purchaseState) {
        nextPurchaseState = purchaseState;
    }

    /** The player pays for the pending purchases: Play tells the game on the main thread, one purchase at a time, as when a pending purchase completes. */
    public static synchronized void payPendingPurchases() throws JSONException {
        Handler main = new Handler(Looper.getMainLooper());
        for (JSONObject purchase : owned.values()) {
            if (purchase.optInt("purchaseState") == 2) {
                List<Purchase> purchases = new ArrayList<>();
                // The stored JSON object is changed in place, so the owned purchase itself becomes
                // purchased before the listener runs, and sold() then reports it.
                purchases.add(new Purchase(purchase.put("purchaseState", 1)));
                main.post(() -> listener.onPurchasesUpdated(new BillingResult(0, "OK"), purchases));
            }
        }
    }

    /** Whether the store sold this purchase token: owned and paid, or consumed. */
    public static synchronized boolean sold(String purchaseToken) {
        JSONObject purchase = owned.get(purchaseToken);
        return consumed.contains(purchaseToken) || purchase != null && purchase.optInt("purchaseState") == 1;
    }

    /** The player owns the product without a purchase made in the game, e.g. one bought through an external offer. */
    public static String ownOutsideTheGame(String productId) throws JSONException {
        return own(productId, "", "", 1).getString("purchaseToken");
    }

    public static synchronized void reset() {
        products.clear();
        owned.clear();
        ownedTypes.clear();
        consumed.clear();
        acknowledged.clear();
        country = "US";
        nextPurchaseState = 0;
    }

    static synchronized JSONObject own(String productId, String accountId, String profileId, int state) throws JSONException {
        // reset() leaves the counter as it is, so tokens keep rising across resets (token-1,
        // token-2, …) and are never reused.
        int n = serial.incrementAndGet();
        JSONObject purchase = new JSONObject().put("orderId", "GPA.0000-" + n).put("productId", productId)
                .put("purchaseToken", "token-" + n).put("purchaseState", state).put("acknowledged", false)
                .put("obfuscatedAccountId", accountId).put("obfuscatedProfileId", profileId);
        owned.put(purchase.getString("purchaseToken"), purchase);
        ProductDetails details = products.get(productId);
        // A product that was never registered counts as "inapp", so owned("inapp") lists it and
        // owned("subs") does not.
        ownedTypes.put(purchase.getString("purchaseToken"), details == null ? "inapp" : details.type());
        return purchase;
    }

    static synchronized List<Purchase> owned(String type) {
        List<Purchase> purchases = new ArrayList<>();
        for (JSONObject purchase : owned.values()) {
            if (type.equals(ownedTypes.get(purchase.optString("purchaseToken")))) {
                purchases.add(new Purchase(purchase));
            }
        }
        return purchases;
    }
}
