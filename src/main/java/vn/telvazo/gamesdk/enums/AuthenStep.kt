/*
 * Plain Int constants naming steps of a sign-in flow; the values skip 4 to 9 and 12, so they
 * cannot serve as contiguous indices.
 */
package vn.telvazo.gamesdk.enums

object AuthenStep {
    const val INPUT_USER = 0
    const val ASK_CREATE_ACCOUNT_OR_BACK = 1
    const val LOGIN_WITH_PWD = 2
    const val LOGIN_WITH_PHONE_OTP = 3

    //Create account case
    const val REGISTER = 10
    const val ASK_CREATE_PHONE_ACCOUNT_OR_BACK = 11

    //RESET PWD
    const val RESET_PHONE_PWD = 13
}
