/*
 * A single-method interface, so a Kotlin lambda can stand in; choices return through the
 * controller.
 */
package com.galvano.platform.billing.ui.select.event

/** A game's own payment picker, shown in place of the SDK's when a purchase may be paid in the store or outside it. */
fun interface IPaymentUIHandler {
    fun onRequestPaymentSelection(controller: PaymentUIController)
}
