/*
 * Maps view-type integers to constants; an unmatched value such as 7 falls back to GO_ID, since
 * there is no UNKNOWN entry.
 */
package vn.telvazo.gamesdk.enums

enum class LoginViewType(val value:Int) {
    PHONE(0),
    EMAIL(1),
    GO_ID(2),
    GO_ID_V2(3);

    companion object {
        @JvmStatic
        fun fromInt(value: Int) =
            LoginViewType.values().find { it.value == value } ?: GO_ID
    }
}
