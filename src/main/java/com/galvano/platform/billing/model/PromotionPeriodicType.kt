/*
 * How often a purchase-limit or discount condition repeats.
 */
package com.galvano.platform.billing.model

enum class PromotionPeriodicType {
    NONE,
    DAILY,
    WEEKLY,
    MONTHLY;

    companion object {
        @JvmStatic
        fun fromString(str: String?): PromotionPeriodicType {
            // Unmatched or null text falls back to NONE, ignoring case.
            return values().firstOrNull { it.name.equals(str, ignoreCase = true) } ?: NONE
        }
    }
}
