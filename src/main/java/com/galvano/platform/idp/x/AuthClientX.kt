/*
 * Runs X login through the account server's web page in a Custom Tab. idpLogin starts a handler
 * activity whose onCreate opens that page, then blocks on a MutexLock until the tab closes or a
 * returning intent carries a Base64 JSON callback. The access token read from that callback is the
 * only state kept; getAccountInfo reports it and authExpires may clear it. init and auto login
 * return success at once, and account change is refused while linking is allowed.
 */
package com.galvano.platform.idp.x

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle

import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsIntent

import com.galvano.platform.account.exception.JoypleException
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


import org.json.JSONObject

class AuthClientX : AuthClient() {
    companion object {
        private val AUTH_EVENT_TYPE = "TOKEN"
        private val X_LOGIN_URI = "/v2/thirdparty/auth/web"
    }

    private var _xAccessToken:String = ""

    private fun isCustomTabsSupported(activity: Activity): Boolean {
        // A null package means no Custom Tabs provider was found, and idpLogin then fails before
        // starting any activity.
        val packageName = CustomTabsClient.getPackageName(activity, emptyList<String>())
        if(packageName == null) {
            JoypleLogger.d("Custom Tab Not Support Browser")
            return false
        }
        return true
    }

    override fun authExpires(isMustNotify: Boolean) {
        // Without isMustNotify the token stays, and unlike the VTC client nothing signs out here.
        if (isMustNotify) {
            _xAccessToken = ""
        }
    }

    override fun getAccountInfo(taskType: AccountTaskType): MutableMap<String, Any> {
        val map = HashMap<String, Any>()
        map["login_type"] = authType.loginType
        map["access_token"] = _xAccessToken
        return map
    }

    override val authType: AuthType get() {
        return AuthType.X;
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
        if (!isCustomTabsSupported(activity)) {
            return JoypleResult.GetFailResult(-551, "CustomTab Not Supported Browser")
        }
        // idpLogin waits at lock() below until one of the listener callbacks stores a result here.
        val mutexLock = MutexLock.CreateLock<JoypleResult<Void?>>()
        JoypleAuthHandlerActivity.RunJoypleActivity(activity, object : JoypleAuthHandlerActivity.JoypleActivityListener {

            override fun onCreate(handlerActivity: Activity?, savedInstanceState: Bundle?) {
                // The query names the game, sends the enum name of authType rather than its
                // loginType, and asks for a TOKEN event; with game code G1 it ends in
                // /v2/thirdparty/auth/web?game_code=G1&login_type=X&event_type=TOKEN.
                val navigation_url: String =
                    JoypleServer.getInstance().accountServerUrl +
                            X_LOGIN_URI +
                            "?game_code=" + JoypleGameInfoManager.GetInstance().gameCode +
                            "&login_type=" + authType.name +
                            "&event_type=" + AUTH_EVENT_TYPE
                val builtIntent = CustomTabsIntent.Builder().build()
                builtIntent.launchUrl(activity, Uri.parse(navigation_url))
            }

            // Closing the tab without a callback is reported as a user cancel.
            override fun onCustomTabClose() {
                //로그인 종료됨.
                mutexLock.unlockWithContent(JoypleResult.GetFailResult(-501, "USER_LOGIN_CANCELED"))
            }

            override fun onNewIntent(intent: Intent) {
                intent.apply {
                    // An intent with no data or no callback parameter unlocks nothing, so idpLogin
                    // keeps waiting.
                    intent.data?.let {
                        it.getQueryParameter("callback")?.let { result ->
                            try {
                                val decode = CodecUtils.DecodeBase64(result)
                                val decodeJson = JSONObject(decode)
                                // A missing status reads as 0 and takes this failure branch; if
                                // that payload has no error object, getJSONObject throws and the
                                // catch below returns -611 with the exception's message.
                                if (decodeJson.optInt("status") == 0) {
                                    val resultCode = decodeJson.getJSONObject("error").optInt("errorCode")
                                    val resultMsg = decodeJson.getJSONObject("error").optString("errorType")
                                    mutexLock.unlockWithContent(JoypleResult.GetFailResult(resultCode, resultMsg))
                                    return
                                }

                                // Any non-zero status counts as success; a result object without
                                // access_token stores an empty string, while a missing result
                                // object throws into the catch.
                                val accessToken = decodeJson.getJSONObject("result").optString("access_token")
                                _xAccessToken = accessToken

                            } catch (e:Exception) {
                               mutexLock.unlockWithContent(JoypleResult.GetFailResult(-611, e.message))
                               return
                           }

                            mutexLock.unlockWithContent(JoypleResult.GetSuccessResult())
                            return
                        }
                    }
                }
            }
        })
        mutexLock.lock()
        return mutexLock.content!!
    }

    override fun init(activity: Activity): JoypleResult<Void?> {
        return JoypleResult.GetSuccessResult()
    }

    /**
     * Unlike the VTC client, X accounts cannot be changed, though they can be linked.
     */
    override val isAccountChangeable: Boolean get() {
        return false
    }

    override val isAccountLinkable: Boolean get() {
        return true
    }

    override fun notifySessionStatus() {
        JoypleSharedPreferenceManager.setLoginType(JoypleGameInfoManager.GetInstance().mainContext, authType)
    }

    override fun setExtraData(extraData: Bundle?) {
    }
}
