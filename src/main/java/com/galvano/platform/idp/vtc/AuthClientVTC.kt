/*
 * Adapts the VTC login SDK, driven through VTCManager, to the AuthClient contract. init reads the
 * VTC client id and secret from the game's auth provider settings and sets the SDK up once per
 * instance. idpLogin then blocks until the SDK reports a result, and keeps the user id and access
 * token it returns. getAccountInfo passes those two values on with the login type, and authExpires
 * may clear them before signing out.
 */
package com.galvano.platform.idp.vtc

import android.app.Activity
import android.os.Bundle

import com.galvano.platform.account.exception.JoypleException
import com.galvano.platform.account.idp.AuthClient
import com.galvano.platform.common.JoypleGameInfoManager
import com.galvano.platform.common.core.AuthType
import com.galvano.platform.common.core.JoypleResult
import com.galvano.platform.common.core.JoypleSharedPreferenceManager
import com.galvano.platform.common.log.JoypleLogger

class AuthClientVTC : AuthClient() {
    companion object {
        private val TAG = "AuthClientVTC2"
    }

    /**
     * Set only after a successful init, so a call that fails the enabled check or the settings
     * check leaves it false, and a later init tries again.
     */
    private var _isInit: Boolean = false
    private var _vtcAccessToken: String = ""
    private var _vtcUserId: String = ""

    /**
     * Clears the stored id and token only when isMustNotify is true, but signs out of the VTC SDK on
     * every call.
     */
    override fun authExpires(isMustNotify: Boolean) {
        if (isMustNotify) {
            _vtcUserId = ""
            _vtcAccessToken = ""
        }

        VTCManager.instance.logout()
    }

    override fun getAccountInfo(taskType: AccountTaskType): MutableMap<String, Any> {
        val map = HashMap<String, Any>()
        map["login_type"] = authType.loginType
        map["id"] = _vtcUserId
        map["sns_access_token"] = _vtcAccessToken
        return map
    }

    override val authType: AuthType get() {
        return AuthType.VTC
    }

    override val idpImageUrl: String get() {
        return ""
    }

    override fun getIdpUserId(): String  {
        return ""
    }

    override fun idpAutoLogin(activity: Activity): JoypleResult<Void?> {
        return JoypleResult.GetSuccessResult()
    }

    @Throws(JoypleException::class)
    override fun idpLogin(activity: Activity): JoypleResult<Void?> {
        // VTCManager.login waits on the calling thread until the SDK reports a login or update
        // success, an error or a cancel; any failure is passed on unchanged.
        val result = VTCManager.instance.login(activity)
        if (!result.isSuccess) {
            return JoypleResult.GetFailResult(result)
        }

        // A missing session or token leaves an empty string here.
        _vtcAccessToken = result.content?.accessToken ?: ""
        _vtcUserId = "${result.content?.userId}"
        return JoypleResult.GetSuccessResult()
    }

    @Throws(JoypleException::class)
    override fun init(activity: Activity): JoypleResult<Void?> {
        if (_isInit) {
            return JoypleResult.GetSuccessResult()
        }

        if (!JoypleGameInfoManager.GetInstance().vtcEnabled) {
            return JoypleResult.GetFailResult(-699, "VTC Auth unabled!!")
        }

        val authInfo = JoypleGameInfoManager.GetInstance().getAuthProvider(AuthType.VTC) ?: return JoypleResult.GetFailResult(-531, "VTC authorization setting error.")
        val vtcClientId = authInfo.authProviderId
        val appkey = authInfo.authProviderSecret
        JoypleLogger.d("[$TAG] VTC ClientId : $vtcClientId")
        // VTCManager.init posts the SDK set-up to the UI thread and returns at once, so the flag
        // below is set before that set-up has run.
        VTCManager.instance.init(activity, vtcClientId, appkey)
        _isInit = true
        return JoypleResult.GetSuccessResult()
    }

    override val isAccountChangeable: Boolean get() {
         return true
    }

    override val isAccountLinkable: Boolean get() {
        return true
    }

    override fun notifySessionStatus() {
        JoypleSharedPreferenceManager.setLoginType(JoypleGameInfoManager.GetInstance().mainContext, authType)
    }

    override fun setExtraData(extraData: Bundle?) {}
}
