/*
 * Both lists start empty, so a restore that finds nothing still yields empty lists. The setters
 * replace each list with the one passed, null included, and the getters return it as is.
 */
package com.galvano.platform.billing.model;

import java.util.ArrayList;
import java.util.List;

/** What a restore gives the game: the payment keys it still has to deliver, and the purchases made outside it. */
public class RestoreItemInfo {
    private List<String> mPaymentKeys = new ArrayList<>();
    private List<ExternalPurchase> mExternalPurchases = new ArrayList<>();

    public List<String> getPaymentKeys() {
        return mPaymentKeys;
    }

    public void setPaymentKeys(List<String> paymentKeys) {
        mPaymentKeys = paymentKeys;
    }

    public List<ExternalPurchase> getExternalPurchases() {
        return mExternalPurchases;
    }

    public void setExternalPurchase(List<ExternalPurchase> externalPurchases) {
        mExternalPurchases = externalPurchases;
    }
}
