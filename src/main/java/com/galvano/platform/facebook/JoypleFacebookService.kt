/*
 * Wraps an optional Facebook helper that is located by reflection, cached in a single field and
 * shared through the lazily created instance. Every call that goes through getJoypleFacebookHelper
 * loads the helper if needed, runs init with the current activity and hands a non-null init result
 * to JoypleUtils.throwException. Callback methods run their work inside JoypleUtils.runApi and
 * report through JoypleResult.onSuccess or, via the error lambda, onError. activateApp and the
 * logging methods read only the cached field, so they do nothing until some other method has
 * loaded the helper.
 */
package com.galvano.platform.facebook

import android.app.Activity
import android.os.Bundle
import com.galvano.platform.account.exception.JoypleException
import com.galvano.platform.common.core.JoypleResult
import com.galvano.platform.common.utils.JoypleUtils
import java.lang.reflect.Method
import java.math.BigDecimal
import java.util.Currency
import org.json.JSONObject

class JoypleFacebookService {

    /**
     * Null until a load succeeds; a failed load leaves it null, so the next call tries again.
     */
    private var _facebookService: IJoypleFacebookHelper? = null

    // The Facebook IDP module is optional and is loaded via reflection on first use.
    private fun getJoypleFacebookHelper(activity: Activity) : IJoypleFacebookHelper? {
        if (_facebookService == null) {
            try{
                val fbClass: Class<*> = Class.forName(JOYPLE_FACEBOOK_CORE_PATH)
                val method: Method = fbClass.getMethod("getInstance")
                // getInstance is invoked with a null receiver, as for a static method; an object
                // of the wrong type fails the cast and is caught below.
                _facebookService = method(null) as IJoypleFacebookHelper
            } catch (e: Exception){
                // A missing class, a missing method or a failed cast all become error code -515.
                throw JoypleException(-515, "Not Found JoypleIDP_Facebook.aar!")
            }
        }

        // init runs on every call, not only the first, with whichever activity is passed.
        val rt = _facebookService?.init(activity)

        if (rt != null) {
            JoypleUtils.throwException(rt)
        }

        return _facebookService
    }

    fun activateApp(activity: Activity, appId: String) {
        _facebookService?.let {
            it.activateApp(activity, appId)
        }
    }

    /**
     * Load or init failures are swallowed, so a missing module makes this a silent no-op.
     */
    fun addPermissions(activity: Activity, permissions: List<String>) {
        try {
            getJoypleFacebookHelper(activity)?.addPermissions(permissions)
        }
        catch (e: JoypleException) {}
    }

    fun executeGraphRequest(activity: Activity, graphPath: String, callback: (JoypleResult<JSONObject?>) -> Unit) {
        JoypleUtils.runApi(activity, {
            val rt = getJoypleFacebookHelper(activity)?.executeGraphRequest(activity, graphPath)
            val checked = rt?.let { JoypleUtils.throwException(it) }

            // The content of the value returned by throwException is cast to JSONObject, and a
            // null rt yields a null result.
            JoypleResult.onSuccess(callback, checked?.content as JSONObject?)
        }, { errorCode, errorMessage ->
            JoypleResult.onError(callback, errorCode, errorMessage)
        })
    }

    fun logEventWithType(activity: Activity, eventName: String, parameters: Bundle) {
       // Forwards with a null valueToSum.
       logEventWithType(activity, eventName, null, parameters)
    }

    fun logEventWithType(activity: Activity, eventName: String, valueToSum: Double?, parameters: Bundle) {
        _facebookService?.logEventWithType(activity, eventName, valueToSum, parameters)
    }

    fun logPurchaseWithType(activity: Activity, purchaseAmount: BigDecimal, currency: Currency, parameters: Bundle) {
        _facebookService?.logPurchaseWithType(activity, purchaseAmount, currency, parameters)
    }

    fun openFriendFinderDialog(activity: Activity, callback: (JoypleResult<Void>) -> Unit) {
        JoypleUtils.runApi(activity, {
            val rt = getJoypleFacebookHelper(activity)?.openFriendFinderDialog(activity)
            // A non-null result goes to throwException before success is reported.
            rt?.let { JoypleUtils.throwException(it) }

            JoypleResult.onSuccess(callback)
        }, { errorCode, errorMessage ->
            JoypleResult.onError(callback, errorCode, errorMessage)
        })
    }

    fun setIsDebugEnabled(activity: Activity, isDebugEnabled: Boolean) {
        try{
            getJoypleFacebookHelper(activity)?.setIsDebugEnabled(isDebugEnabled)
        }
        catch (e: JoypleException) { }
    }

    fun uploadImageToMediaLibrary(activity: Activity, callback: (JoypleResult<Void>) -> Unit) {
        JoypleUtils.runApi(activity, {
            val rt = getJoypleFacebookHelper(activity)?.uploadImageToMediaLibrary(activity)
            rt?.let { JoypleUtils.throwException(it) }

            JoypleResult.onSuccess(callback)
        }, { errorCode, errorMessage ->
            JoypleResult.onError(callback, errorCode, errorMessage)
        })
    }

    fun uploadVideoToMediaLibrary(activity: Activity, callback: (JoypleResult<Void>) -> Unit) {
        JoypleUtils.runApi(activity, {
            val rt = getJoypleFacebookHelper(activity)?.uploadVideoToMediaLibrary(activity)
            rt?.let { JoypleUtils.throwException(it) }

            JoypleResult.onSuccess(callback)
        }, { errorCode, errorMessage ->
            JoypleResult.onError(callback, errorCode, errorMessage)
        })
    }

    companion object {
        /**
         * Must name the module class that exposes a no-argument getInstance returning
         * IJoypleFacebookHelper.
         */
        private const val JOYPLE_FACEBOOK_CORE_PATH = "com.galvano.platform.idp.facebook.FacebookService"

        @JvmStatic
        val instance: JoypleFacebookService by lazy { JoypleFacebookService() }
    }
}
