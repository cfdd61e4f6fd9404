/*
 * Groups authentication result codes in a nested enum, reached as GoErrorCode.Authen.
 */
package vn.telvazo.gamesdk.enums

object GoErrorCode {
    enum class Authen(val value: Int) {
        OK(0),
        MISSING_PARAMETER(81),
        EXPIRED(86),
        CODE_UNKNOW(99),
        PHONE_NOT_VALIDATED(208),
        EMAIL_NOT_VALIDATED(407),
        UNKNOWN(-99);

        companion object {
            /**
             * Scans the constants in order, so 0 gives OK, while an unlisted code such as 100
             * falls back to UNKNOWN (-99), not CODE_UNKNOW (99).
             */
            @JvmStatic
            fun fromInt(value: Int) = values().find { it.value == value } ?: UNKNOWN
        }
    }
}
