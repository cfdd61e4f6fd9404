package com.galvano.platform.common

import android.app.Activity
import com.galvano.platform.common.core.JoypleResult
import com.galvano.platform.common.internal.net.JoypleHttpCallNew
import com.galvano.platform.common.internal.net.JoypleHttpRequest
import com.galvano.platform.common.internal.net.SyncResponse
import com.galvano.platform.common.internal.net.http.HttpContentType
import com.galvano.platform.common.internal.net.http.HttpMethod
import com.galvano.platform.common.internal.net.http.HttpRequestType
import com.galvano.platform.common.policy.model.JoyplePolicy
import com.galvano.platform.common.server.JoypleServer
import com.galvano.platform.common.utils.JoypleUtils
import org.json.JSONArray
import org.json.JSONObject

/** What the SDK tells the account server about the logged-in player besides the login. */
class JoypleCommonService private constructor() {
    companion object {
        private val INSTANCE = JoypleCommonService()

        @JvmStatic
        fun GetInstance() = INSTANCE
    }

    private fun post(path: String, body: JSONObject) = JoypleHttpCallNew.get(
        JoypleHttpRequest.Builder(JoypleServer.getInstance().accountServerUrl + path).method(HttpMethod.POST)
            .contentType(HttpContentType.JSON).requestType(HttpRequestType.AUTHORIZATION).parameters(body).build()
    ) { SyncResponse(it) }.joypleResult

    /** Hands the Play Games server auth code on, so the server can read the player's Play Games profile. */
    fun collectThirdPartyInfo(serverAuthCode: String?) {
        if (serverAuthCode.isNullOrEmpty()) return
        JoypleUtils.asyncRunApi({ post("/v2/user/thirdparty", JSONObject().put("server_auth_code", serverAuthCode)) }, {})
    }

    /**
     * Sends the policies the player agreed to (JoyplePolicy.PolicyInfo) with the chosen country. Once the
     * server has them, an agreed night-time or advertising push policy is told to the player by a toast.
     */
    fun updateUserPolicy(activity: Activity, policies: List<*>?, callback: (JoypleResult<*>) -> Unit) {
        val agreed = policies.orEmpty().filterIsInstance<JoyplePolicy.PolicyInfo>()
        val body = JSONObject()
            .put("policy", JSONArray(agreed.map { JSONObject().put("type", it.type).put("agree", if (it.isAgreed) 1 else 0) }))
            .put("country", JoypleGameInfoManager.GetInstance().userCountryCode)
        JoypleUtils.asyncRunApi({ post("/v2/user/policy", body) }) { result ->
            if (result.isSuccess) {
                val info = JoypleGameInfoManager.GetInstance()
                agreed.filter { it.isAgreed }.forEach {
                    if (it.type == "NIGHT_PUSH") info.nightPush = true
                    if (it.type == "AD_PUSH") info.adPush = true
                }
            }
            callback(result)
        }
    }
}
