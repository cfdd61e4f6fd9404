/*
 * Immutable: the order id is set once in the constructor and only read back through getOrderId.
 */
package com.galvano.platform.billing.internal;

/** The order id last seen on the device for a payment key. */
public class LocalPayInfo {
    private final String mOrderId;

    public LocalPayInfo(String paymentKey, String orderId) {
        mOrderId = orderId;
    }

    public String getOrderId() {
        return mOrderId;
    }
}
