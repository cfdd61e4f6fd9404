/*
 * Holds the display strings for a product's name, price and external-payment benefit.
 */
package com.galvano.platform.billing.ui.select.model

data class PaymentProductInfo(
    val productName: String,
    val productPrice: String,
    val externalBenefitBadge: String,
    val externalBenefitDescription: String
)
