/*
 * Facebook sign-in for the account layer. Auto login reuses the token FacebookService already
 * holds. idpLogin opens the Facebook login screen through FacebookService.throughProxy, with a
 * MutexLock that the login callback fills with the result. Either path stores the user id and
 * token, which getIdpUserId, idpImageUrl and getAccountInfo read; authExpires logs out of
 * Facebook.
 */
package com.galvano.platform.idp.facebook

import android.app.Activity
import android.os.Bundle
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.galvano.platform.account.idp.AuthClient
import com.galvano.platform.common.JoypleGameInfoManager
import com.galvano.platform.common.core.AuthType
import com.galvano.platform.common.core.JoypleResult
import com.galvano.platform.common.core.JoypleSharedPreferenceManager
import com.galvano.platform.common.utils.MutexLock

/** Facebook login: the Facebook login screen through the proxy, and the player's access token. */
class AuthClientFacebook : AuthClient() {
    /**
     * Both fields start empty and stay empty until a login or setExtraData fills them.
     */
    private var _facebookUserId = ""
    private var _facebookAccessToken = ""

    override val authType: AuthType get() = AuthType.FACEBOOK

    override fun init(activity: Activity): JoypleResult<Void?> = FacebookService.instance.init(activity) ?: JoypleResult.GetSuccessResult()

    /** A token that the game got from Facebook itself is sent as it is. */
    override fun setExtraData(extraData: Bundle?) {
        // A missing bundle or key clears the token to "".
        _facebookAccessToken = extraData?.getString("sns_access_token") ?: ""
    }

    override fun idpAutoLogin(activity: Activity): JoypleResult<Void?> {
        // Without a Facebook session, auto login fails with -530 and the stored values stay as
        // they were.
        val token = FacebookService.instance.loggedIn() ?: return JoypleResult.GetFailResult(-530, "Facebook login required")
        keep(token)
        return JoypleResult.GetSuccessResult()
    }

    override fun idpLogin(activity: Activity): JoypleResult<Void?> {
        val lock = MutexLock.CreateLock<JoypleResult<Void?>>()
        val callbacks = CallbackManager.Factory.create()
        // The callback is registered on a CallbackManager made for this call only, and each of its
        // three outcomes hands the lock a result.
        LoginManager.getInstance().registerCallback(callbacks, object : FacebookCallback<LoginResult> {
            override fun onSuccess(result: LoginResult) {
                keep(result.accessToken)
                lock.unlockWithContent(JoypleResult.GetSuccessResult())
            }

            override fun onCancel() = lock.unlockWithContent(JoypleResult.GetFailResult(-501, "User canceled log in."))

            override fun onError(error: FacebookException) = lock.unlockWithContent(JoypleResult.GetFailResult(-530, error.message))
        })
        // The lock and callbacks go to throughProxy so that the login screen's result can reach
        // them; its return value is this call's result.
        val result = FacebookService.instance.throughProxy(activity, callbacks, lock) { proxy ->
            LoginManager.getInstance().logInWithReadPermissions(proxy, FacebookService.instance.permissions)
        }
        // Unregistered once the call is done, so a later login cannot reach this call's lock.
        LoginManager.getInstance().unregisterCallback(callbacks)
        return result
    }

    private fun keep(token: AccessToken) {
        _facebookUserId = token.userId
        _facebookAccessToken = token.token
    }

    override fun getIdpUserId(): String = _facebookUserId

    override val idpImageUrl: String get() = "https://graph.facebook.com/$_facebookUserId/picture?type=large"

    override val isAccountLinkable: Boolean get() = true

    override val isAccountChangeable: Boolean get() = true

    override fun notifySessionStatus() {
        // Stores Facebook as the login type, using the game's main context.
        JoypleSharedPreferenceManager.setLoginType(JoypleGameInfoManager.GetInstance().mainContext, authType)
    }

    override fun getAccountInfo(taskType: AccountTaskType): Map<String, Any> =
        mapOf("login_type" to authType.loginType, "id" to _facebookUserId, "sns_access_token" to _facebookAccessToken)

    /** Without isMustNotify (a link conflict) the user id and token stay for the check and the merge. */
    override fun authExpires(isMustNotify: Boolean) {
        // The Facebook session always ends here, whether or not the stored values are cleared.
        LoginManager.getInstance().logOut()
        if (isMustNotify) {
            _facebookUserId = ""
            _facebookAccessToken = ""
        }
    }
}
