/*
 * Implements the Apple identity provider for the `AuthClient` login flow. `idpLogin` launches
 * `AppleWebViewActivity` through `JoypleProxyActivity` and waits on a `MutexLock` until the result
 * callback unlocks it with success or failure. On success, the returned "token:key" string is
 * split into an access token and an SNS key, and the user id is taken from the "sub" value in the
 * token's payload. `getAccountInfo` later sends these three values to the server, and
 * `authExpires` clears them.
 */
package com.galvano.platform.idp.apple

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Base64
import com.galvano.platform.account.idp.AuthClient
import com.galvano.platform.common.JoypleGameInfoManager
import com.galvano.platform.common.core.AuthType
import com.galvano.platform.common.core.JoypleProxyActivity
import com.galvano.platform.common.core.JoypleResult
import com.galvano.platform.common.core.JoypleSharedPreferenceManager
import com.galvano.platform.common.server.JoypleServer
import com.galvano.platform.common.utils.MutexLock
import org.json.JSONObject

class AuthClientApple : AuthClient() {

    /**
     * These three fields are filled by a successful `idpLogin`, read by `getAccountInfo` and reset
     * by `authExpires(true)`; an empty string means no value.
     */
    internal var _appleAccessToken = ""
    internal var _appleSnsKey = ""
    internal var _appleId = ""

    override val authType: AuthType get() {
        return AuthType.APPLE
    }

    override val idpImageUrl: String get() {
        return ""
    }

    /**
     * No setup or silent login is done here; both this and `idpAutoLogin` report success
     * unconditionally.
     */
    override fun init(activity: Activity): JoypleResult<Void?> {
        return JoypleResult.GetSuccessResult()
    }

    override fun notifySessionStatus() {
        JoypleSharedPreferenceManager.setLoginType(
            JoypleGameInfoManager.GetInstance().mainContext,
            authType
        )
    }

    override fun idpAutoLogin(activity: Activity): JoypleResult<Void?> {
        return JoypleResult.GetSuccessResult()
    }

    override fun idpLogin(activity: Activity): JoypleResult<Void?> {
        // The login page URL is the account server base URL with `APPLE_LOGIN_URI` appended.
        val url = JoypleServer.getInstance().accountServerUrl + APPLE_LOGIN_URI;

        val bundle = Bundle().apply {
            putString(JOYPLE_WEBVIEW_URL, url)
            putBoolean(JOYPLE_WEBVIEW_APPLE_LOGIN, true)
        }

        val intent = Intent(activity, AppleWebViewActivity::class.java).apply {
            putExtras(bundle)
        }

        val lock = MutexLock.CreateLock<JoypleResult<Void?>>()

        JoypleProxyActivity.RunJoypleActivity(
            activity,
            intent,
            object : JoypleProxyActivity.ActivityListenerOnActivityResult() {
                override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
                    // Any other result code, including the plain finish the WebView does when no
                    // valid token arrived, is reported as a user cancel (-501).
                    if (AuthType.APPLE.loginType != resultCode) {
                        lock.unlockWithContent(
                            JoypleResult.GetFailResult(
                                -501,
                                "User canceled log in."
                            )
                        )
                        return
                    }

                    // A missing intent, a missing extra or an empty string falls through to the
                    // -522 `LOGIN_ERROR` result below.
                    data?.getStringExtra("Token")?.apply {
                        if (isNotEmpty()) {
                            // For example, "aaa.bbb.ccc:key1" gives access token "aaa.bbb.ccc" and
                            // SNS key "key1".
                            val appleAppId = split(":")
                            _appleAccessToken = appleAppId[0]
                            _appleSnsKey = appleAppId[1]

                            // 토큰 본문을 decode 해서 sub 값을 id로 사용한다.
                            val encodedContent = _appleAccessToken.split(".")[1]
                            val decodedContent = String(Base64.decode(encodedContent, Base64.URL_SAFE))

                            // Flat parse without a JSON parser: {"iss":"x","sub":"001.abc"} is
                            // split on commas and stripped of quotes and braces, giving
                            // "sub:001.abc", which becomes the pair ("sub", "001.abc"). Items
                            // whose value itself contains a colon split into more than two parts
                            // and are dropped.
                            val decodedApple = decodedContent.split(",")
                                .map { item -> item.replace("[\"{}]".toRegex(), "") }
                                .mapNotNull { item ->
                                    item.split(":").let {
                                        if (it.size == 2) it[0].trim() to it[1].trim() else null
                                    }
                                }
                                .toMap(HashMap())
                            // A payload without "sub" still counts as success, with an empty id.
                            _appleId = decodedApple["sub"] ?: ""

                            lock.unlockWithContent(JoypleResult.GetSuccessResult())
                            return
                        }
                    }

                    lock.unlockWithContent(
                        JoypleResult.GetFailResult(
                            -522,
                            "LOGIN_ERROR"
                        )
                    )
                    return
                }
            })

        // Waits until one of the `unlockWithContent` calls in the callback has run; `content` then
        // holds that result.
        lock.lock()

        return lock.content
    }

    override val isAccountLinkable: Boolean get() {
        return true
    }

    override val isAccountChangeable: Boolean get() {
        return true
    }

    override fun setExtraData(extraData: Bundle?) {}

    /**
     * `extra_data` is sent as the JSON text {"service_type":"web"}, not as a nested map.
     */
    override fun getAccountInfo(taskType: AuthClient.AccountTaskType): Map<String, Any> {
        val requestBodyMap: MutableMap<String, Any> = HashMap()
        requestBodyMap["login_type"] = authType.loginType
        requestBodyMap["id"] = _appleId
        requestBodyMap["sns_access_token"] = _appleAccessToken
        requestBodyMap["sns_key"] = _appleSnsKey

        val extra = JSONObject()
        extra.put("service_type", "web")
        requestBodyMap["extra_data"] = extra.toString()
        return requestBodyMap
    }

    override fun authExpires(isMustNotify: Boolean) {
        // Stored values survive when `isMustNotify` is false.
        if (isMustNotify) {
            _appleId = ""
            _appleSnsKey = ""
            _appleAccessToken = ""
        }
    }

    /**
     * The Apple user id is exposed only through the "id" entry of `getAccountInfo`, not here.
     */
    override fun getIdpUserId(): String {
        return ""
    }

    companion object {
        private const val JOYPLE_WEBVIEW_URL =
            "joyple_webview_url"
        private const val JOYPLE_WEBVIEW_APPLE_LOGIN =
            "joyple_webview_apple_login"
        private const val APPLE_LOGIN_URI = "/v2/thirdparty/auth"
    }
}
