/*
 * Holds relative endpoint paths for the authentication service. One group covers OAuth sign-in,
 * token, registration and OTP flows, and the other covers user profile updates and lookups. Each
 * path starts without a slash, while both base URLs in GoPlayConfig end with one, so appending a
 * path to a base URL gives a complete address.
 */
package vn.telvazo.gamesdk.api

object GoApi {

    //oauth service
    const val OAUTH_CONFIG = "authen-service/oauth/getconfig"
    const val OAUTH_LOGIN = "authen-service/oauth/login"
    const val OAUTH_DEVICE_LOGIN = "authen-service/oauth/devicelogin"
    const val OAUTH_GUEST = "authen-service/oauth/loginfast"
    const val OAUTH_FB = "authen-service/oauth/loginfacebook"
    const val OAUTH_GOOGLE = "authen-service/oauth/logingoogle"
    const val OAUTH_TOKEN = "authen-service/oauth/token"
    const val OAUTH_LOGOUT = "authen-service/oauth/logout"
    const val OAUTH_REGISTER = "authen-service/oauth/register"

    const val OAUTH_GETAUTHEN_OTP = "authen-service/oauth/getauthenOtp"

    const val OAUTH_CHECKAUTHEN_OTP = "authen-service/oauth/checkauthenotp"
    const val OAUTH_RESET_PASS_BY_OTP = "authen-service/oauth/resetpassbyotp"


    //users services
    const val USER_RENAME = "authen-service/users/update/rename"
    /**
     * Among these paths, only this one carries a v3 version segment.
     */
    const val VERIFY_PHONE = "authen-service/users/v3/update/verifyphone"
    const val GET_INFO = "authen-service/users/get/info"
    const val GET_USER_INFO = "authen-service/users/get/userinfo"

}
