/*
 * Process-wide holder for one optional custom payment UI handler, reached through getInstance and
 * read and written through a plain getter and setter.
 */
package com.galvano.platform.billing;

import com.galvano.platform.billing.ui.select.event.IPaymentUIHandler;

public class PaymentManager {

    /**
     * The nested holder class is initialized on the first getInstance call, so the single instance
     * is created lazily and exactly once by JVM class initialization.
     */
    private static final class PaymentManagerHolder {
        static final PaymentManager INSTANCE = new PaymentManager();
    }

    public static PaymentManager getInstance() {
        return PaymentManagerHolder.INSTANCE;
    }

    private IPaymentUIHandler customUIHandler;

    private PaymentManager() {
    }

    public IPaymentUIHandler getCustomPaymentUIProvider() {
        return customUIHandler;
    }

    public void setCustomPaymentUIProvider(IPaymentUIHandler handler) {
        this.customUIHandler = handler;
    }

}
