/*
 * Adapts Google Play Games sign-in to the AuthClient contract by passing init, auto-login and
 * login to the GooglePlayGameService singleton. init must succeed before the other calls and is
 * guarded by _isInit. idpLogin signs in, then fetches a server auth code and keeps it in
 * _googleServerAuthCode, which getAccountInfo later sends as auth_token. No user id or image is
 * exposed, and the account cannot be changed or linked.
 */
package com.galvano.platform.idp.google.play

import android.app.Activity
import android.os.Bundle

import com.galvano.platform.account.exception.JoypleException
import com.galvano.platform.account.idp.AuthClient
import com.galvano.platform.common.JoypleGameInfoManager
import com.galvano.platform.common.core.AuthType
import com.galvano.platform.common.core.JoypleResult
import com.galvano.platform.common.core.JoypleSharedPreferenceManager
import com.galvano.platform.common.utils.JoypleUtils

class AuthClientGooglePlay : AuthClient() {
    override val authType: AuthType get() {
        return AuthType.GOOGLE_PLAY
    }

    private var _isInit: Boolean = false
    private var _googleServerAuthCode: String = ""


    override fun authExpires(isMustNotify: Boolean) {
    }

    override fun getAccountInfo(taskType: AccountTaskType): Map<String, Any> {
        val map = HashMap<String, Any>()
        map["login_type"] = 41
        map["auth_token"] = _googleServerAuthCode

        return map
    }

    override val idpImageUrl: String get() {
        return ""
    }

    override fun getIdpUserId(): String {
        return ""
    }

    override fun idpAutoLogin(activity: Activity): JoypleResult<Void?> {
        return GooglePlayGameService.instance.autoLogIn(activity)
    }

    override fun idpLogin(activity: Activity): JoypleResult<Void?> {
        // A JoypleException from either step becomes a fail result with its error code and
        // message. The server auth code is requested only if the first throwException call
        // returns, and a null code is stored as an empty string.
        return try {
            val loginResult = GooglePlayGameService.instance.logIn(activity)
            JoypleUtils.throwException(loginResult)

            val serverTokenResult = GooglePlayGameService.instance.requestServerAuthCode()
            val serverToken = JoypleUtils.throwException(serverTokenResult).content as String?
            _googleServerAuthCode = serverToken.orEmpty()

            JoypleResult.GetSuccessResult()
        } catch (e: JoypleException) {
            JoypleResult.GetFailResult(e.errorCode, e.errorMessage)
        }
    }

    override fun init(activity: Activity): JoypleResult<Void?> {
        // Later calls after a success return at once. _isInit is set only when the service init
        // succeeds, so a failed init is tried again on the next call.
        if (_isInit) {
            return JoypleResult.GetSuccessResult()
        }

        _googleServerAuthCode = ""

        val result = GooglePlayGameService.instance.init(activity)
        if (!result.isSuccess) {
            return JoypleResult.GetFailResult(result)
        }

        _isInit = true

        return JoypleResult.GetSuccessResult()
    }

    override val isAccountChangeable: Boolean get() {
        return false
    }

    override val isAccountLinkable: Boolean get() {
        return false
    }

    override fun notifySessionStatus() {

        // Stores GOOGLE_PLAY as the login type under the main context.
        JoypleSharedPreferenceManager.setLoginType(
            JoypleGameInfoManager.GetInstance().mainContext,
            AuthType.GOOGLE_PLAY
        )
    }

    override fun setExtraData(extraData: Bundle?) {
    }
}
