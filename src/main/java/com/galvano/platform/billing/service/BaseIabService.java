/*
 * Store-specific billing services extend this class. They set up with a BillingConfig, query item
 * details, held purchases and the store country, then create a request item and buy. The public
 * buyItem runs the store's own purchase step and, on success, hands the APurchase to onPurchased.
 * A store that needs more steps after the purchase overrides onPurchased, while the base version
 * gives the payment key at once.
 */
package com.galvano.platform.billing.service;

import android.app.Activity;
import android.content.Intent;

import com.galvano.platform.billing.BillingConfig;
import com.galvano.platform.billing.PurchaseRequest;
import com.galvano.platform.billing.model.AItemInfo;
import com.galvano.platform.billing.model.APurchase;
import com.galvano.platform.billing.model.ARequestItem;
import com.galvano.platform.billing.model.IabInventory;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;

import org.json.JSONObject;

import java.util.List;

/** One store's billing, as JoypleBillingService drives it. */
public abstract class BaseIabService {

    public abstract void startIabService(Activity activity, BillingConfig billingConfig, IJoypleResultCallback<Void> callback);

    public abstract void stopIabService();

    /** Stores whose purchase screens report through the game's onActivityResult take their results here; the others need none. */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public abstract void requestItemDetails(boolean isSubs, List<String> productIds, IJoypleResultCallback<List<AItemInfo>> callback);

    /** The purchases the store holds for the player. */
    public abstract void requestPurchase(IJoypleResultCallback<IabInventory> callback);

    public abstract void requestMarketCountryCode(IJoypleResultCallback<String> callback);

    public abstract ARequestItem createRequestItem(String userKey, PurchaseRequest request);

    /** Buys the item and gives its payment key once the purchase is complete. */
    public void buyItem(Activity activity, ARequestItem requestItem, IJoypleResultCallback<String> callback) {
        // This path always passes null verify data. A failure from the store step ends the flow
        // here without reaching onPurchased.
        buyItem(activity, requestItem, null, result -> {
            if (!result.isSuccess()) {
                callback.onResult(JoypleResult.GetFailResult(result));
                return;
            }
            onPurchased(activity, result.getContent(), callback);
        });
    }

    /**
     * verifyJsonData may be null, as the public buyItem passes it.
     */
    protected abstract void buyItem(Activity activity, ARequestItem requestItem, JSONObject verifyJsonData, IJoypleResultCallback<APurchase> callback);

    /** Completes a purchase that the store reports; here it is complete already. */
    protected void onPurchased(Activity activity, APurchase purchase, IJoypleResultCallback<String> callback) {
        callback.onResult(JoypleResult.GetSuccessResult(purchase.getPaymentKey()));
    }

    /**
     * Unlike buyItem, this takes a PurchaseRequest rather than a request item and gives back the
     * APurchase itself, not its key.
     */
    public abstract void buyItemWithExternalPayment(Activity activity, String userKey, PurchaseRequest purchaseRequest, IJoypleResultCallback<APurchase> callback);

    /** Tells the store that the purchase is delivered. */
    public abstract void consume(APurchase purchase);
}
