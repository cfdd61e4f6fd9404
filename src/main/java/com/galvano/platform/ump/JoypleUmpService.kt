/*
 * Gives one shared entry point to the consent helper and creates `JoypleUmpImpl` by reflection the
 * first time `init` runs. Later calls reuse that helper. Every other method passes through to the
 * helper. While the helper is null, because `init` was never called or creation failed, they
 * return defaults: ads are allowed, no privacy options are required and both form calls report
 * success at once.
 */
package com.galvano.platform.ump

import android.app.Activity
import com.galvano.platform.common.core.JoypleResult
import com.galvano.platform.common.log.JoypleLogger
import com.galvano.platform.common.utils.JoypleUtil
import java.lang.reflect.InvocationTargetException

class JoypleUmpService() {

    private var _joypleUmpHelper: IJoypleUmpHelper? = null
    /**
     * Holds whether the most recent helper `init` reported success.
     */
    private var _isInitialized: Boolean = false

    companion object {
        private const val JOYPLE_UMP_CORE_PATH: String = "com.galvano.platform.ump.JoypleUmpImpl"
        private val TAG: String = JoypleUtil.GetClassTagName(JoypleUmpService::class.java)

        @JvmStatic
        val Instance: JoypleUmpService by lazy {
            JoypleUmpService()
        }
    }

    @Throws(
        NoSuchMethodException::class, InvocationTargetException::class, InstantiationException::class, IllegalAccessException::class
    )
    private fun getJoypleUmpHelper(): IJoypleUmpHelper {
        val clazz = JoypleUmpImpl::class.java
        // Needs a public no-argument constructor, and the result must implement IJoypleUmpHelper,
        // or an exception is thrown to `init`.
        val joypleUmpImpl = clazz.getConstructor().newInstance() as IJoypleUmpHelper
        return joypleUmpImpl
    }

    fun canRequestAds(): Boolean = _joypleUmpHelper?.canRequestAds() ?: true

    fun init(activity: Activity, callback: (result: JoypleResult<Void?>) -> Unit) {
        try {
            // Reuses an existing helper, so a repeated `init` only requests the consent state
            // again.
            _joypleUmpHelper = _joypleUmpHelper ?: getJoypleUmpHelper()
        } catch (e: Throwable) {
            e.printStackTrace()
            JoypleLogger.d("${TAG}Not Found JoypleUmp.aar!!")
            // Reports the failure and returns, leaving the helper null so the defaults still
            // apply.
            JoypleResult.onError(callback, -500, "Not Found JoypleUmp.aar!!")
            return
        }
        _joypleUmpHelper?.init(activity) {
            // The flag is set before the result reaches the caller.
            _isInitialized = it.isSuccess
            callback.invoke(it)
        }
    }

    fun isPrivacyOptionsRequirement(): Boolean = _joypleUmpHelper?.isPrivacyOptionsRequirement() ?: false

    fun showConsentFormIfRequired(activity: Activity, callback: (result: JoypleResult<Void?>) -> Unit) {
        _joypleUmpHelper?.let { it.showConsentFormIfRequired(activity) { result -> callback.invoke(result) }} ?: callback.invoke(JoypleResult.GetSuccessResult())
    }

    fun showPrivacyOptionsForm(activity: Activity, callback: (result: JoypleResult<Void?>) -> Unit) {
        _joypleUmpHelper?.let { it.showPrivacyOptionsForm(activity) { result -> callback.invoke(result) }} ?: callback.invoke(JoypleResult.GetSuccessResult())
    }
}
