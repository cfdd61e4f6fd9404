/*
 * Abstract purchase record for market billing services. A subclass fills the raw JSON, order id,
 * token and transaction; setRequestItem attaches the ARequestItem that most getters delegate to.
 * The subclass-defined getSaveReceiptParams reports receipt-save parameters through a callback,
 * and getSaveReceiptDefaultParams supplies the common set. Delegating getters return "" or false
 * while no request item is attached.
 */
package com.galvano.platform.billing.model;

import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.utils.ObjectUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class APurchase {
    /**
     * String fields start as "" rather than null, so their getters return "" until a subclass
     * assigns them.
     */
    protected String mOriginalJson = "";
    protected String mOrderId = "";
    protected String mToken = "";
    protected String mTransaction = "";
    protected boolean mbNeedPaymentKeyInfo = false;
    /**
     * Acknowledged and need-save-receipt both default to true; a subclass must clear them
     * explicitly.
     */
    protected boolean mbAcknowledged = true;
    protected boolean mbNeedSaveReceipt = true;
    protected ARequestItem mRequestItem;
    protected JSONObject mUserPurchaseData;

    public abstract void getSaveReceiptParams(final IJoypleResultCallback<Map<String, Object>> callback);

    public String getPackageKind() {
        if (mRequestItem != null) {
            return mRequestItem.getPackageKind();
        }

        return "";
    }

    public String getProductId() {
        if (mRequestItem != null) {
            return mRequestItem.getProductId();
        }

        return "";
    }

    public String getPaymentKey() {
        if (mRequestItem != null) {
            return mRequestItem.getPaymentKey();
        }

        return "";
    }

    public String getUserKey() {
        if (mRequestItem == null) {
            return "";
        }

        return mRequestItem.getUserKey();
    }

    public String getOrderId() {
        return mOrderId;
    }

    public String getItemType() {
        if (mRequestItem != null) {
            return mRequestItem.getItemType();
        }

        return "";
    }

    public boolean isAcknowledged() {
        return mbAcknowledged;
    }

    public String getToken() {
        return mToken;
    }

    public String getOriginalJsonStr() {
        return mOriginalJson;
    }

    /**
     * Parses the stored string on every call and returns a new object; the default "" throws
     * JSONException.
     */
    public JSONObject getOriginalJson() throws JSONException {
        return new JSONObject(mOriginalJson);
    }

    public boolean isSubScription() {
        if (mRequestItem != null) {
            return mRequestItem.isSubscription();
        }

        return false;
    }

    public boolean isNeedPaymentKeyInfo() {
        return mbNeedPaymentKeyInfo;
    }

    public boolean isNeedSaveReceipt() {
        return mbNeedSaveReceipt;
    }

    /**
     * Reads the "user_purchase_data" field as a string and parses it as an object. A missing field
     * gives "", which fails to parse, so the stack trace is printed and any earlier value stays;
     * null input changes nothing.
     */
    public void setUserPurchaseData(JSONObject data) {
        if (data != null) {
            String iapData = data.optString("user_purchase_data");

            try {
                mUserPurchaseData = new JSONObject(iapData);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads mRequestItem and its market and money type with no null check, so setRequestItem must
     * be called first.
     */
    protected Map<String, Object> getSaveReceiptDefaultParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("client_secret", JoypleGameInfoManager.GetInstance().getClientSecret());
        params.put("market_code", mRequestItem.getMarket().getMarketCode(true));
        params.put("userkey", mRequestItem.getUserKey());
        params.put("product_id", mRequestItem.getProductId());
        params.put("payment_key", mRequestItem.getPaymentKey());
        params.put("money_type", mRequestItem.getMoneyType().getValue());
        params.put("order_id", mOrderId);
        params.put("receipt", mToken);
        params.put("transaction", mTransaction);
        params.put("is_subscription", isSubScription());

        return params;
    }

    /**
     * An order id of "." counts as unset; for payment key "P1" and user key "U9" the derived id is
     * "P1.U9".
     */
    public void setRequestItem(ARequestItem requestItem) {
        mRequestItem = requestItem;
        // Keep an order id that is already set; otherwise derive one from payment key and user key.
        if (ObjectUtils.isEmpty(mOrderId) || mOrderId.equals(".")) {
            mOrderId = mRequestItem.getPaymentKey() + "." + mRequestItem.getUserKey();
        }
    }

    @Override
    public String toString() {
        return "APurchase{" +
                "mRequestItem=" + mRequestItem +
                ", mOriginalJson='" + mOriginalJson + '\'' +
                ", mOrderId='" + mOrderId + '\'' +
                ", mToken='" + mToken + '\'' +
                ", mTransaction='" + mTransaction + '\'' +
                ", mbNeedPaymentKeyInfo=" + mbNeedPaymentKeyInfo +
                ", mbAcknowledged=" + mbAcknowledged +
                ", mUserPurchaseData=" + mUserPurchaseData +
                '}';
    }
}
