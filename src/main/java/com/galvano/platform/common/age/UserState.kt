package com.galvano.platform.common.age

/**
 * Represents the age signal user state.
 */
enum class UserState(val value: Int) {
    /** Verified adult (18+). */
    VERIFIED(0),

    /** Supervised user (teen). */
    SUPERVISED(1),

    /** Supervised user whose parent approval is pending. */
    SUPERVISED_APPROVAL_PENDING(2),

    /** Supervised user whose parent approval was denied. */
    SUPERVISED_APPROVAL_DENIED(3),

    /**
     * Status code 4, produced by the REQUIRED test mode.
     */
    REQUIRED(4),

    /** Declared age signal (store-provided), used when age is indicated by app store data. */
    DECLARED(5),

    /** Unknown or unsupported state. */
    UNKNOWN(6);

    companion object {
        /**
         * Lookup table from status code to constant, built once from all values.
         */
        private val map: Map<Int, UserState> = values().associateBy { it.value }

        /** Returns the known [UserState] for [value], otherwise [UNKNOWN]. */
        @JvmStatic
        fun fromInt(value: Int?): UserState {
            // For example, fromInt(5) gives DECLARED, while fromInt(null) and fromInt(9) give
            // UNKNOWN.
            return value?.let { map[it] } ?: UNKNOWN
        }
    }
}
