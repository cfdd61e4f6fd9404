/*
 * Gives each payment UI outcome a number. Both lookups fall back to CANCEL when nothing matches,
 * including a null string.
 */
package com.galvano.platform.billing.ui.select.event

enum class PaymentUIEvent(val value: Int) {
    MARKET(1),
    EXTERNAL(2),
    CANCEL(3);

    companion object {
        @JvmStatic
        fun fromInt(value: Int): PaymentUIEvent {
            return entries.firstOrNull { it.value == value } ?: CANCEL
        }

        @JvmStatic
        fun fromString(value: String?): PaymentUIEvent {
            return entries.firstOrNull { it.name.equals(value, ignoreCase = true) } ?: CANCEL
        }
    }
}
