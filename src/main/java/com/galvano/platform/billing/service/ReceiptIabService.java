/*
 * Takes a finished store purchase through the pay server before it is consumed: the receipt is
 * saved there, with up to three tries, and only a saved or already-known purchase is consumed and
 * reported by its payment key. Purchases that need no saved receipt go to the base class
 * unchanged. requestPaymentToken is the other half, filling the item's payment key before a
 * purchase begins.
 */
package com.galvano.platform.billing.service;

import android.app.Activity;

import com.galvano.platform.billing.JoypleIabAPI;
import com.galvano.platform.billing.internal.BillingUtils;
import com.galvano.platform.billing.model.APurchase;
import com.galvano.platform.billing.model.ARequestItem;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;

import org.json.JSONObject;

/**
 * A store whose purchases the pay server checks: each purchase gets a payment key from the pay
 * server before it starts, and its receipt is saved there before the store is told it is delivered.
 */
public abstract class ReceiptIabService extends BaseIabService {

    /**
     * Counts every attempt, the first included, so a receipt is sent at most three times.
     */
    private static final int SAVE_RECEIPT_TRIES = 3;

    @Override
    protected void onPurchased(Activity activity, APurchase purchase, IJoypleResultCallback<String> callback) {
        if (!purchase.isNeedSaveReceipt()) {
            super.onPurchased(activity, purchase, callback);
            return;
        }
        requestSaveReceipt(activity, purchase, result -> {
            // The codes IsConsume accepts mean the pay server has the purchase already.
            if (!result.isSuccess() && !BillingUtils.IsConsume(result.getErrorCode())) {
                callback.onResult(JoypleResult.GetFailResult(result));
                return;
            }
            // Consumption comes only after the pay server holds the receipt; a failed save reports
            // the failure and leaves the purchase unconsumed.
            consume(purchase);
            callback.onResult(JoypleResult.GetSuccessResult(purchase.getPaymentKey()));
        });
    }

    /** Saves the purchase's receipt on the pay server, trying again on errors that IsSaveReceiptRetry allows. */
    protected void requestSaveReceipt(Activity activity, APurchase purchase, IJoypleResultCallback<JSONObject> callback) {
        saveReceipt(purchase, 1, callback);
    }

    private void saveReceipt(APurchase purchase, int attempt, IJoypleResultCallback<JSONObject> callback) {
        JoypleIabAPI.requestSaveReceipt(purchase, result -> {
            // With three tries, retryable errors on attempts 1 and 2 send again, while the third
            // attempt's result, or any error IsSaveReceiptRetry rejects, goes to the callback as
            // it is.
            if (!result.isSuccess() && attempt < SAVE_RECEIPT_TRIES && BillingUtils.IsSaveReceiptRetry(result.getErrorCode())) {
                saveReceipt(purchase, attempt + 1, callback);
                return;
            }
            callback.onResult(result);
        });
    }

    /** Gets the payment key for the item from the pay server and sets it on the item. */
    protected void requestPaymentToken(Activity activity, ARequestItem requestItem, IJoypleResultCallback<Void> callback) {
        JoypleIabAPI.requestPaymentToken(requestItem, result -> {
            if (!result.isSuccess()) {
                callback.onResult(JoypleResult.GetFailResult(result));
                return;
            }
            // A missing payment_key sets an empty key, which is still reported as success.
            requestItem.setPaymentKey(result.getContent().optString("payment_key"));
            callback.onResult(JoypleResult.GetSuccessResult());
        });
    }
}
