/*
 * Converts confirmation codes from Int; fromInt is a Java static via @JvmStatic and returns
 * UNKNOWN for unlisted values such as 3.
 */
package vn.telvazo.gamesdk.enums

enum class ConfirmCode(val value: Int) {
    EMAIL_ACTIVE(1),
    PHONE_ACTIVE(2),
    EMAIL_AND_PHONE_ACTIVE(5),
    UNKNOWN(-99);


    companion object {
        @JvmStatic
        fun fromInt(value: Int) = values().find { it.value == value } ?: UNKNOWN
    }
}
