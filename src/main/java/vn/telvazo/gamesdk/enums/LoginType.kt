/*
 * Maps login-type integers to constants; AUTO uses -1, and fromInt returns UNKNOWN (-99) for
 * anything unlisted, such as 3.
 */
package vn.telvazo.gamesdk.enums

enum class LoginType(val value: Int) {
    AUTO(-1),
    GO_ID(0),
    PHONE(1),
    EMAIL(2),
    GOOGLE(10),
    GUEST(20),
    UNKNOWN(-99);

    companion object {
        @JvmStatic
        fun fromInt(value: Int) =
            values().find { it.value == value } ?: UNKNOWN
    }
}
