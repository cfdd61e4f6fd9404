/*
 * Signs a user in with Discord by opening the account server's third-party web auth page in a
 * Custom Tab, then blocks the caller until a result comes back. idpLogin first checks for a Custom
 * Tabs provider. It then starts a handler activity whose listener opens the tab, and waits on a
 * MutexLock. The listener's onNewIntent or onCustomTabClose releases that lock with a result. A
 * successful callback stores the Discord access token, which getAccountInfo later reports and
 * authExpires can clear.
 */
package com.galvano.platform.idp.discord

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsIntent
import com.galvano.platform.account.idp.AuthClient
import com.galvano.platform.common.JoypleGameInfoManager
import com.galvano.platform.common.core.AuthType
import com.galvano.platform.common.core.JoypleAuthHandlerActivity
import com.galvano.platform.common.core.JoypleResult
import com.galvano.platform.common.core.JoypleSharedPreferenceManager
import com.galvano.platform.common.log.JoypleLogger
import com.galvano.platform.common.server.JoypleServer
import com.galvano.platform.common.utils.CodecUtils
import com.galvano.platform.common.utils.MutexLock
import java.util.Collections
import java.util.HashMap
import org.json.JSONObject

class AuthClientDiscord : AuthClient()  {

    companion object {
        private const val DISCORD_LOGIN_URI = "/v2/thirdparty/auth/web"
        private const val AUTH_EVENT_TYPE = "TOKEN"
    }

    /**
     * Filled only by a successful login callback; it stays empty on a fresh instance and after
     * authExpires(true), and getAccountInfo sends it as it is, empty or not.
     */
    private var _discordAccessToken = ""

    /**
     * Asks the Custom Tabs helper for a provider package with no preferred list; a null answer
     * means no provider was found, and idpLogin then fails with -551 before any activity starts.
     */
    private fun isCustomTabsSupported(activity: Activity): Boolean {
        val customTabPkg = CustomTabsClient.getPackageName(activity, Collections.emptyList())
        if (customTabPkg == null) {
            JoypleLogger.d("Custom Tab Not Support Browser")
            return false
        }

        return true
    }

    //region :: AuthClient
    override val authType: AuthType
        get() {
            return AuthType.DISCORD
        }

    override val isAccountChangeable: Boolean
        get() {
            return false
        }

    override val isAccountLinkable: Boolean
        get() {
            return true
        }

    /**
     * Always empty, as is idpImageUrl: the login callback only reads an access token, so no user
     * id or image is kept.
     */
    override fun getIdpUserId(): String {
            return ""
        }

    override val idpImageUrl: String
        get() {
            return ""
        }

    override fun notifySessionStatus() {
        JoypleSharedPreferenceManager.setLoginType(JoypleGameInfoManager.GetInstance().mainContext, authType)
    }

    override fun init(activity: Activity): JoypleResult<Void?> {
        return JoypleResult.GetSuccessResult()
    }

    /**
     * Reports success without contacting anything, so the token stays whatever the last login on
     * this instance stored.
     */
    override fun idpAutoLogin(activity: Activity): JoypleResult<Void?> {
        return JoypleResult.GetSuccessResult()
    }

    override fun idpLogin(activity: Activity): JoypleResult<Void?> {
        if(false == isCustomTabsSupported(activity)) {
            return JoypleResult.GetFailResult(-551, "CustomTab Not Supported Browser")
        }

        // wait lock
        val mutexLock = MutexLock.CreateLock<JoypleResult<Void?>>()

        // The listener callbacks run after this call; lock() below keeps idpLogin waiting until
        // one of them calls unlockWithContent, and content is read only after that.
        JoypleAuthHandlerActivity.RunJoypleActivity(activity, object : JoypleAuthHandlerActivity.JoypleActivityListener {

            override fun onCreate(handlerActivity: Activity?, savedInstanceState: Bundle?) {
                // Builds accountServerUrl + /v2/thirdparty/auth/web?game_code=<game
                // code>&login_type=<authType name>&event_type=TOKEN by plain string appends.
                var url = JoypleServer.getInstance().accountServerUrl + DISCORD_LOGIN_URI
                url += "?game_code="
                url += JoypleGameInfoManager.GetInstance().gameCode
                url += "&login_type="
                url += authType.name
                url += "&event_type="
                url += AUTH_EVENT_TYPE
                val intent: CustomTabsIntent = CustomTabsIntent.Builder().build()

                intent.launchUrl(activity, Uri.parse(url))
            }

            // Intents with no data or no callback query parameter return without unlocking, so the
            // caller keeps waiting for a real callback or for the tab to close.
            override fun onNewIntent(intent: Intent) {
                val data: Uri? = intent.getData()
                if (data == null)
                    return

                val paramCallback = data.getQueryParameter("callback")
                if (null != paramCallback) {
                    // callback 데이터를 처리하고 lock을 해체한다.
                    try {
                        // The callback parameter is decoded with CodecUtils.DecodeBase64 and
                        // parsed as JSON; a parse failure, or a missing error or result object,
                        // throws into the catch below and ends as -611 with the exception message.
                        val callbackJson = JSONObject(CodecUtils.DecodeBase64(paramCallback))
                        // error가 있으면 실패 처리
                        if (0 == callbackJson.optInt("status")) {
                            // optInt gives 0 when status is absent, so a callback without status
                            // also fails; e.g. status 0 with error {errorCode: -1, errorType: X}
                            // gives the fail result (-1, X).
                            mutexLock.unlockWithContent(JoypleResult.GetFailResult(
                                callbackJson.getJSONObject("error").optInt("errorCode"),
                                callbackJson.getJSONObject("error").optString("errorType"))
                            )
                            // Returning here skips the token assignment and the success unlock, so
                            // this callback unlocks only once.
                            return
                        }

                        // A result without access_token stores an empty string but still counts as
                        // success below.
                        _discordAccessToken = callbackJson.getJSONObject("result").optString("access_token")
                    } catch (e: Exception) {
                        mutexLock.unlockWithContent(JoypleResult.GetFailResult(-611, e.message))
                        return
                    }

                    // 성공 처리
                    mutexLock.unlockWithContent(JoypleResult.GetSuccessResult())
                }
            }

            // Uses -501, the same code the Google client returns for a canceled sign-in.
            override fun onCustomTabClose() {
                // callback이 오지 않고 customtab을 닫으면 사용자 로그인 취소로 간주
                mutexLock.unlockWithContent(JoypleResult.GetFailResult(-501, "USER_LOGIN_CANCELED"))
            }
        })

        // lock 실행
        mutexLock.lock()

        // 결과 처리
        return mutexLock.content
    }

    override fun setExtraData(extraData: Bundle?) {

    }

    /**
     * Sends login_type from authType.loginType and the stored token; taskType does not change the
     * map.
     */
    override fun getAccountInfo(taskType: AuthClient.AccountTaskType): Map<String, Any> {
        val result = HashMap<String, Any>()
        result["login_type"] = authType.loginType
        result["access_token"] = _discordAccessToken

        return result
    }

    /**
     * With isMustNotify false the token is kept, so a later getAccountInfo still sends it.
     */
    override fun authExpires(isMustNotify: Boolean) {
        if (isMustNotify) {
            _discordAccessToken = ""
        }
    }
    //endregion
}
