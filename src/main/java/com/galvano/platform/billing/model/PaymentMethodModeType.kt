package com.galvano.platform.billing.model

import androidx.annotation.Keep

/**
 * 노출할 결제수단 구성.
 */
@Keep
enum class PaymentMethodModeType {
    /** (default) 인앱 결제만 제공. */
    IN_APP_ONLY,
    /** 외부 결제만 제공. */
    EXTERNAL_ONLY,
    /** 인앱 결제와 외부 결제 모두 제공. */
    IN_APP_AND_EXTERNAL;

    companion object {
        /**
         * Returns null for null or unknown text, letting parseEnum apply its fallback.
         */
        fun fromString(s: String?): PaymentMethodModeType? =
            values().firstOrNull { it.name.equals(s, ignoreCase = true) }
    }
}
