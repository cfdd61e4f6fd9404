package com.galvano.platform.billing;

import android.app.Activity;
import android.content.Intent;

import com.galvano.platform.billing.model.AItemInfo;
import com.galvano.platform.billing.model.APurchase;
import com.galvano.platform.billing.model.ARequestItem;
import com.galvano.platform.billing.model.IabInventory;
import com.galvano.platform.common.core.IJoypleResultCallback;

import java.util.List;

import org.json.JSONObject;

/**
 * IAP 관련 Marketing Abstraction Layer 인터페이스.
 * marketing별 IAP 구현시 이 인터페이스를 구현해야 한다.
 */
public interface IIabService {

    /*
            Method for App Setting
     */
    void startIabService(IJoypleResultCallback<Void> callback);
    /**
     * Takes no callback, so any teardown must finish or be abandoned synchronously from the
     * caller's view.
     */
    void stopIabService();

    /*
            Method for market callback.
     */
    boolean handleActivityResult(int requestCode, int resultCode, Intent data);

    /*
            Method for state
     */
    boolean isIabServiceInitialized();

    /*
            Method for Request
     */
    void requestItemDetails(boolean isProductTypeInApp, List<String> productIdList, IJoypleResultCallback<List<AItemInfo>> callback);
    /**
     * Implementations may report success with null content, so callers must handle a null
     * inventory.
     */
    void requestPurchase(IJoypleResultCallback<IabInventory> callback);
    void requestPurchaseHistory(IJoypleResultCallback<List<APurchase>> callback);
    void requestMarketCountryCode(IJoypleResultCallback<String> callback);

    /*
            Method for buy item
     */
    ARequestItem createRequestItem(String productId, String productType, String occurId, int reocurRestriction, String consumeType, String iconUrl);
    /**
     * The outcome is reported only through the callback, possibly after another activity has
     * returned.
     */
    void buyItem(Activity activity, ARequestItem item, JSONObject devPayload, IJoypleResultCallback<APurchase> callback);
    /**
     * An implementation that does not support this reports a failure through the callback rather
     * than throwing.
     */
    void buyItemWithExternalPayment(String productId, String userId, String params, IJoypleResultCallback<APurchase> callback);

    /*
            Method for consume item
     */
    void consume(APurchase iabPurchase, IJoypleResultCallback<Void> callback);
}
