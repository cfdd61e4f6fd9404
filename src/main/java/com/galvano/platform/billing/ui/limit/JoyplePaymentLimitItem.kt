/*
 * Holds one selectable payment-limit option, made up of its display label, its price and whether
 * it is currently chosen.
 */
package com.galvano.platform.billing.ui.limit

data class JoyplePaymentLimitItem(
    val label: String,
    val price: Double,
    val selected: Boolean = false
)
