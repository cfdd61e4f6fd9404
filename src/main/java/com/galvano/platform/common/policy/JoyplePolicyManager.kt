/*
 * Fetches the game's policy list from the account server and drives the policy-and-country screen
 * through the proxy activity, turning its result code into a callback result. showPolicyUI wraps
 * the caller's callback so the end status is sent before the caller hears any outcome. It then
 * calls requestPopUpPolicyInfo and starts the activity on the UI thread only when the fetch
 * succeeds. One shared instance serves all callers, and it keeps no state of its own.
 */
package com.galvano.platform.common.policy

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.galvano.platform.common.JoypleStatusManager
import com.galvano.platform.common.core.IJoypleResultCallback
import com.galvano.platform.common.core.JoypleProxyActivity
import com.galvano.platform.common.core.JoypleResult
import com.galvano.platform.common.core.JoypleSharedPreferenceManager
import com.galvano.platform.common.internal.net.JoypleHttpCallNew
import com.galvano.platform.common.internal.net.JoypleHttpRequest
import com.galvano.platform.common.internal.net.http.HttpMethod
import com.galvano.platform.common.internal.net.http.HttpRequestType
import com.galvano.platform.common.policy.model.JoyplePolicy
import com.galvano.platform.common.policy.ui.PolicyAndCountryViewModel.PolicyScreen
import com.galvano.platform.common.server.JoypleServer
import com.galvano.platform.common.utils.DeviceUtilsManager
import com.galvano.platform.common.utils.JoypleUtil
import com.galvano.platform.common.utils.JoypleUtils
import com.galvano.platform.common.utils.JoypleUtils.throwException

/** The policy screen name a caller passes, or the policy-and-country screen for none. */
fun String?.toPolicyScreen(): PolicyScreen = PolicyScreen.values().firstOrNull { it.name == this } ?: PolicyScreen.Immediate

/** The game's policies from the account server, and the screen where a player agrees to them. */
class JoyplePolicyManager private constructor() {

    companion object {
        /**
         * Created eagerly with the class; the private constructor makes this the only instance.
         */
        private val instance = JoyplePolicyManager()

        @JvmStatic
        fun GetInstance() = instance
    }

    fun requestPopUpPolicyInfo(activity: Activity, callback: IJoypleResultCallback<JoyplePolicy>) {
        JoypleUtils.runApi(activity, {
            // An authorised GET that sends the device language as lan, e.g. "ko".
            val request = JoypleHttpRequest.Builder(JoypleServer.getInstance().accountServerUrl + "/v2/policy/info")
                .method(HttpMethod.GET)
                .requestType(HttpRequestType.AUTHORIZATION)
                .addParameter("lan", DeviceUtilsManager.getDeviceLanguage(activity))
                .build()
            val content = JoypleHttpCallNew.get(request, RequestPolicyInfoResponse).joypleResult.throwException().content
            // The parsed policy reaches the caller wrapped in a success result; the error lambda
            // below turns any failed call into a fail result with its code and message.
            callback.onResult(JoypleResult.GetSuccessResult(JoyplePolicy(content!!)))
        }, { errorCode, errorMessage -> callback.onResult(JoypleResult.GetFailResult(errorCode, errorMessage)) })
    }

    /**
     * Shows the policy and country screen. Agreeing keeps the agreement on the device and the
     * chosen country for the game; the screen's failure gives its error_code, closing it -501.
     * The game hears the flow's start, the screen shown with its policies and the end, whatever
     * the outcome.
     */
    fun showPolicyUI(activity: Activity, result: IJoypleResultCallback<Void?>) {
        val status = JoypleStatusManager.GetInstance()
        status.notityStatus(JoypleStatusManager.Status.JOYPLE_POLICY_START)
        // Every outcome below passes through this wrapper, so JOYPLE_POLICY_END follows START
        // whichever way the flow ends.
        val callback = IJoypleResultCallback<Void?> {
            status.notityStatus(JoypleStatusManager.Status.JOYPLE_POLICY_END)
            result.onResult(it)
        }
        requestPopUpPolicyInfo(activity) { info ->
            if (!info.isSuccess) return@requestPopUpPolicyInfo callback.onResult(JoypleResult.GetFailResult(info))
            val intent = Intent(activity, PolicyAndCountryActivity::class.java)
                .putExtra("arrJoyplePolicyInfo", info.content)
                .putExtra("type", PolicyScreen.Immediate.name)
            // The launch is handed to runUIThread rather than assuming the thread the fetch
            // callback runs on.
            JoypleUtil.runUIThread { JoypleProxyActivity.RunJoypleActivity(activity, intent, object : JoypleProxyActivity.ActivityListenerOnActivityResult() {
                override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
                    // SHOW is sent only when the server gave at least one policy; an empty list
                    // still opens the screen but skips this status.
                    if (info.content!!.policyInfo.isNotEmpty()) status.notityStatus(JoypleStatusManager.Status.JOYPLE_POLICY_SHOW)
                }

                override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) = when (resultCode) {
                    Activity.RESULT_OK -> {
                        // The agreement is stored on the device before the caller hears of
                        // success.
                        JoypleSharedPreferenceManager.setAgreementStatus(true)
                        callback.onResult(JoypleResult.GetSuccessResult())
                    }
                    // Result code 15022 carries error_code and error_msg extras; without data or
                    // error_code the code is -500, and the message may be null. Any other code,
                    // e.g. RESULT_CANCELED from the back key, gives -501.
                    15022 -> callback.onResult(JoypleResult.GetFailResult(data?.getIntExtra("error_code", -500) ?: -500, data?.getStringExtra("error_msg")))
                    else -> callback.onResult(JoypleResult.GetFailResult(-501, "User canceled."))
                }
            }) }
        }
    }
}
