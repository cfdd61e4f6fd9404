/*
 * Implements LINE sign-in for the AuthClient contract with the LINE SDK. init builds an API client
 * and a login Intent from the configured channel id, and it must succeed before idpLogin. idpLogin
 * launches that Intent through a proxy activity and waits for the result. A successful login
 * stores the user id, the raw ID token and the nonce, which getAccountInfo and getIdpUserId report
 * and authExpires clears. Auto-login succeeds without calling LINE, and the account can be linked
 * but not changed.
 */
package com.galvano.platform.idp.line

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.galvano.platform.account.idp.AuthClient
import com.galvano.platform.common.JoypleGameInfoManager
import com.galvano.platform.common.core.AuthType
import com.galvano.platform.common.core.JoypleProxyActivity
import com.galvano.platform.common.core.JoypleResult
import com.galvano.platform.common.core.JoypleSharedPreferenceManager
import com.galvano.platform.common.log.JoypleLogger
import com.galvano.platform.common.utils.MutexLock
import com.linecorp.linesdk.LineApiResponseCode
import com.linecorp.linesdk.Scope
import com.linecorp.linesdk.api.LineApiClient
import com.linecorp.linesdk.api.LineApiClientBuilder
import com.linecorp.linesdk.auth.LineAuthenticationParams
import com.linecorp.linesdk.auth.LineLoginApi

/**
 * LINE 로그인 구현
 */
class AuthClientLine : AuthClient() {
    override val authType: AuthType get() {
        return AuthType.LINE
    }

    private var _isInit: Boolean = false
    private var _lineApiClient: LineApiClient? = null
    private var _lineLoginIntent: Intent? = null

    /**
     * These three fields stay empty until a login succeeds, and they are reset to empty by
     * authExpires when isMustNotify is true.
     */
    private var _lineIdToken: String = ""
    private var _lineUserId: String = ""
    private var _nonce: String = ""


    companion object {
        /** LINE 로그인 TAG */
        private const val TAG = "AuthClientLine"
    }

    /**
     * The stored identity is cleared only when isMustNotify is true. The client call below runs
     * either way and does nothing before init, while the client is still null.
     */
    override fun authExpires(isMustNotify: Boolean) {
        if (isMustNotify) {
            _lineUserId = ""
            _lineIdToken = ""
            _nonce = ""
        }

        _lineApiClient?.logout()
    }

    override fun getAccountInfo(taskType: AccountTaskType): Map<String, Any> {
        val map = HashMap<String, Any>()
        map["login_type"] = authType.loginType
        map["id_token"] = _lineIdToken
        map["nonce"] = _nonce
        map["user_id"] = _lineUserId

        return map
    }

    override val idpImageUrl: String get() {
        return ""
    }

    override fun getIdpUserId(): String {
        return _lineUserId
    }

    override fun idpAutoLogin(activity: Activity): JoypleResult<Void?> {
        // Returns success without any LINE call, so automatic sign-in never fails here and stores
        // no identity.
        return JoypleResult.GetSuccessResult()
    }

    override fun idpLogin(activity: Activity): JoypleResult<Void?> {

        // The lock carries the result from the activity callback back to this call. Each branch of
        // the when below ends with unlockWithContent, and the result is read from the lock's
        // content after lock() returns.
        val mutexLock = MutexLock.CreateLock<JoypleResult<Void?>>()

        JoypleProxyActivity.RunJoypleActivity(activity,
            _lineLoginIntent,
            object : JoypleProxyActivity.ActivityListenerOnActivityResult() {
                override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

                    val result = LineLoginApi.getLoginResultFromIntent(data)
                    // CANCEL and AUTHENTICATION_AGENT_ERROR both give -501 with "User canceled."
                    // Every other code gives -552 with the SDK's error message.
                    when (result.responseCode) {
                        LineApiResponseCode.SUCCESS -> {

                            // If the profile or the ID token is missing, the matching fields are
                            // left empty and the login still succeeds.
                            val profile = result.lineProfile
                            _lineUserId = profile?.userId ?: ""

                            val lineToken = result.lineIdToken
                            _lineIdToken = lineToken?.rawString ?: ""
                            _nonce = lineToken?.nonce ?: ""

                            mutexLock.unlockWithContent(JoypleResult.GetSuccessResult())
                        }
                        LineApiResponseCode.AUTHENTICATION_AGENT_ERROR,
                        LineApiResponseCode.CANCEL -> {
                            mutexLock.unlockWithContent(
                                JoypleResult.GetFailResult(
                                    -501,
                                    "User canceled."
                                )
                            )
                        }
                        else -> {
                            val errorData = result.errorData
                            JoypleLogger.d("Line Login failed: " + errorData.message)
                            mutexLock.unlockWithContent(
                                JoypleResult.GetFailResult(
                                    -552,
                                    errorData.message
                                )
                            )
                        }
                    }
                }
            })

        mutexLock.lock()
        // The cast is unchecked because content is read back without its type. Every value passed
        // to unlockWithContent above is a JoypleResult.
        @Suppress("UNCHECKED_CAST")
        return mutexLock.content as JoypleResult<Void?>
    }

    override fun init(activity: Activity): JoypleResult<Void?> {
        // Once init has succeeded, later calls return success and keep the existing client and
        // login Intent.
        if (_isInit) {
            return JoypleResult.GetSuccessResult()
        }

        // The login Intent asks for the profile, OpenID Connect and email scopes. The profile and
        // ID token that idpLogin reads come from this request.
        val lineScopes = listOf(Scope.PROFILE, Scope.OPENID_CONNECT, Scope.OC_EMAIL)

        val lineAuthParam =
            LineAuthenticationParams.Builder().scopes(lineScopes).build()

        val lineAuthInfo = JoypleGameInfoManager.GetInstance().joypleAuthInfo
        val channelId = lineAuthInfo.lineChannelId

        // A null or empty channel id fails with -553 before any client is built. _isInit stays
        // false, so a later call tries again.
        if (channelId == null || channelId.isEmpty()) {
            return JoypleResult.GetFailResult(-553,
                "Line authorization setting error.(or channel id is null)")
        }

        //init 로직 : api client 생성 & login intent 생성
        _lineApiClient = LineApiClientBuilder(activity, channelId).build()
        _lineLoginIntent = LineLoginApi.getLoginIntent(activity, channelId, lineAuthParam)

        _isInit = true

        return JoypleResult.GetSuccessResult()
    }

    override val isAccountChangeable: Boolean get() {
        return false
    }

    override val isAccountLinkable: Boolean get() {
        return true
    }

    override fun notifySessionStatus() {
        // Stores LINE as the login type under the main context.
        JoypleSharedPreferenceManager.setLoginType(
            JoypleGameInfoManager.GetInstance().mainContext,
            authType
        )
    }

    override fun setExtraData(extraData: android.os.Bundle?) {

    }
}
