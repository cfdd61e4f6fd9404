/*
 * Builds the store-independent purchase either from a payment the pay server took itself or from a
 * Play purchase JSON. It sets APurchase's fields directly: order id, token and acknowledged flag
 * from the JSON, plus the receipt and payment-key flags that decide the later steps. Receipt
 * saving needs no further lookups, so getSaveReceiptParams answers at once with the default
 * parameters.
 */
package com.galvano.platform.billing.pg.google.model;

import com.galvano.platform.billing.PurchaseRequest;
import com.galvano.platform.billing.model.APurchase;
import com.galvano.platform.billing.model.ARequestItem;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public class GooglePurchase extends APurchase {

    /** A purchase that the pay server took itself (an external payment): it has no Play receipt to save. */
    public GooglePurchase(ARequestItem requestItem) {
        mbNeedSaveReceipt = false;
        setRequestItem(requestItem);
    }

    /**
     * A Play purchase from its JSON. Without a request item, the buyer (obfuscatedAccountId), the
     * payment key (obfuscatedProfileId) and the product come from the JSON, and the pay server's
     * data for the payment is still to be fetched.
     */
    public GooglePurchase(ARequestItem requestItem, String itemType, String marketCountryCode, String purchaseJson) throws JSONException {
        JSONObject json = new JSONObject(purchaseJson);
        mOriginalJson = purchaseJson;
        // optString and optBoolean make missing fields empty or false rather than failing. Only a
        // missing productId throws, and only when no request item was given.
        mOrderId = json.optString("orderId");
        mToken = json.optString("purchaseToken");
        mbAcknowledged = json.optBoolean("acknowledged");
        if (requestItem == null) {
            // Example: itemType "subs" gives a subscription, while any other string, null
            // included, gives "inapp".
            PurchaseRequest request = PurchaseRequest.builder().productId(json.getString("productId")).isSubscription("subs".equals(itemType)).build();
            requestItem = new GoogleRequestItem(json.optString("obfuscatedAccountId"), marketCountryCode, request);
            requestItem.setPaymentKey(json.optString("obfuscatedProfileId"));
            mbNeedPaymentKeyInfo = !requestItem.getPaymentKey().isEmpty();
        }
        setRequestItem(requestItem);
    }

    @Override
    public void getSaveReceiptParams(IJoypleResultCallback<Map<String, Object>> callback) {
        callback.onResult(JoypleResult.GetSuccessResult(getSaveReceiptDefaultParams()));
    }
}
