/*
 * Each value names one screen that the payment-limit UI can show.
 */
package com.galvano.platform.billing.ui.limit

/** The screens of the payment-limit flow: the limit, the question whether the currency differs, the country choice. */
enum class PaymentLimitScreenType {
    PaymentLimit,
    PaymentLimitCountry,
    Country
}
