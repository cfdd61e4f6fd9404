/*
 * Kinds of condition a promotion can carry, parsed from its condition_type string.
 */
package com.galvano.platform.billing.model

enum class PromotionConditionType {
    PURCHASE_LIMIT,
    PRODUCT_DISCOUNT;

    companion object {
        @JvmStatic
        fun fromString(str: String?): PromotionConditionType {
            // Null, empty or unknown text becomes PURCHASE_LIMIT and never null.
            return values().firstOrNull { it.name.equals(str, ignoreCase = true) } ?: PURCHASE_LIMIT
        }
    }
}
