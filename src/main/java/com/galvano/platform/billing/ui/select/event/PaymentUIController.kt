/*
 * Holds a request and forwards each choice made for it, with no state or check of its own, to the
 * listener given at construction.
 */
package com.galvano.platform.billing.ui.select.event

import com.galvano.platform.billing.model.ARequestItem

/** What a custom payment picker gets: the purchase to show, and where to report the player's choice. */
class PaymentUIController(val requestItem: ARequestItem, private val listener: Listener) {

    fun interface Listener {
        fun onSelected(event: PaymentUIEvent)
    }

    /** MARKET pays in the store, EXTERNAL on the pay server's page, CANCEL gives up the purchase. */
    fun select(event: PaymentUIEvent) = listener.onSelected(event)
}
