/*
 * Holds the result of an OTP authentication check, read through Gson with some fields bound to
 * explicit JSON names, and decides whether the flow must create a new account.
 */
package vn.telvazo.gamesdk.models

import com.google.gson.annotations.SerializedName
import vn.telvazo.gamesdk.enums.GoNextStep
import vn.telvazo.gamesdk.enums.LoginType

data class CheckAuthenOtp(
    var userCount: Int = 0,
    var loginType: Int = LoginType.PHONE.value,
    var code: Int = 0,
    var message: String = "",
    var data: List<CheckAuthenUserInfo> = listOf(),

    @SerializedName("IsSuccessed")
    var isSuccessed: Boolean = true,

    @SerializedName("HaveError")
    var haveError: Boolean = false,
    var redirectUrl: String?,

    @SerializedName("token_expired")
    var tokenExpired: Boolean = false,

    var nextStep: Int = GoNextStep.DoNothing.value,
    var isMobile: Boolean = false,

    var isMobileforceSetPassword: Boolean = false,

    var isMobileAccount: Boolean = false,
    var isEmailAccount: Boolean = false,

    var userInputAccountID: Int = 0,

    var isCheckAccountMobileActived: Boolean = false,
    var userInput: String = ""

) {
    /**
     * Any one condition is enough: for example, nextStep DoNothing with userCount 2 but
     * userInputAccountID 0 still returns true.
     */
    fun isCreateNewAccount(): Boolean {
        return this.nextStep == GoNextStep.RegisterAccount.value || userCount == 0 || userInputAccountID == 0
    }
}
