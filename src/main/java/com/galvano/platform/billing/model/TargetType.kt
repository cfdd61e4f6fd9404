/*
 * What a promotion applies to, parsed from its target_type string.
 */
package com.galvano.platform.billing.model

enum class TargetType {
    USERKEY,
    GAME_CHARACTER_ID;

    companion object {
        @JvmStatic
        fun fromString(str: String?): TargetType {
            // Anything unmatched, including null, becomes USERKEY.
            return values().firstOrNull { it.name.equals(str, ignoreCase = true) } ?: USERKEY
        }
    }
}
