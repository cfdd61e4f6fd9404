/*
 * Decodes an Int into the next action of a sign-in flow, with UNKNOWN for unmatched values.
 */
package vn.telvazo.gamesdk.enums

enum class GoNextStep(val value: Int) {
    DoNothing(0),
    RegisterAccount(1),

    LoginWithOTP(2),

    LoginWithPwd(3),

    LoginWithPwdAndUserName(4),
    MustUpdatePwd(5),
    UNKNOWN(-99);

    companion object {
        /**
         * Because DoNothing is 0, a zero input maps to DoNothing rather than to UNKNOWN.
         */
        @JvmStatic
        fun fromInt(value: Int) = values().find { it.value == value } ?: UNKNOWN
    }
}
