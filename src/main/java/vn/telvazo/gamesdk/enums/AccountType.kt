/*
 * Maps integer account-type codes to enum constants.
 */
package vn.telvazo.gamesdk.enums

enum class AccountType(val value: Int) {
    GO_ID(1),
    GUEST(21),
    EMAIL_AND_PHONE_ACTIVE(5),
    GOOGLE(31),
    FB(51),
    APPLE(61),
    PHONE(71),
    EMAIL(81),
    UNKNOWN(-99);


    companion object {
        /**
         * Searches the constants in declaration order; any code with no match, such as 0, gives
         * UNKNOWN rather than null.
         */
        fun fromInt(value: Int) = values().find { it.value == value } ?: UNKNOWN
    }
}
