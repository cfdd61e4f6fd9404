/*
 * Sends two kinds of player data to the account server: the Play Games auth code in the
 * background, ignoring the answer, and the player's policy choices synchronously, passing the
 * answer on. After a successful policy update it raises JoypleGameInfoManager's night and ad push
 * flags.
 */
package com.galvano.platform.common

import android.app.Activity
import com.galvano.platform.account.net.JoypleAccountAPINew
import com.galvano.platform.common.core.JoypleResult
import com.galvano.platform.common.policy.model.JoyplePolicy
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

    /** Hands the Play Games server auth code on, so the server can read the player's Play Games profile. */
    fun collectThirdPartyInfo(serverAuthCode: String?) {
        if (serverAuthCode.isNullOrEmpty()) return
        JoypleUtils.asyncRunApi({ JoypleAccountAPINew.call("/v2/user/thirdparty", mapOf("server_auth_code" to serverAuthCode)) }, {})
    }

    /**
     * Sends the policies the player agreed to (JoyplePolicy.PolicyInfo) with the chosen country, on the
     * login's own thread. Once the server has them, an agreed night-time or advertising push policy is
     * told to the player by the login's toast.
     */
    fun updateUserPolicy(activity: Activity, policies: List<*>?, callback: (JoypleResult<*>) -> Unit) {
        // Anything that is not a PolicyInfo is dropped, and a null list sends an empty policy
        // array.
        val agreed = policies.orEmpty().filterIsInstance<JoyplePolicy.PolicyInfo>()
        // Every policy is sent, agreed ones with agree 1 and the others with 0; the country is ""
        // until the player has chosen one.
        val body = mapOf(
            "policy" to JSONArray(agreed.map { JSONObject().put("type", it.type).put("agree", if (it.isAgreed) 1 else 0) }),
            "country" to JoypleGameInfoManager.GetInstance().userCountryCode,
        )
        val result = JoypleAccountAPINew.call("/v2/user/policy", body)
        if (result.isSuccess) {
            val info = JoypleGameInfoManager.GetInstance()
            // The flags are only set here, never cleared, and only when the server accepted the
            // update.
            agreed.filter { it.isAgreed }.forEach {
                if (it.type == "NIGHT_PUSH") info.nightPush = true
                if (it.type == "AD_PUSH") info.adPush = true
            }
        }
        callback(result)
    }
}
