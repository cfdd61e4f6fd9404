/*
 * Wraps the Google User Messaging Platform consent flow and reports each outcome to the caller as
 * a JoypleResult callback. `init` creates the consent information from the activity and requests
 * an update of it. The stored consent information then answers `canRequestAds` and
 * `isPrivacyOptionsRequirement`, which fall back to fixed defaults until `init` has run. The two
 * form methods post to the main thread, call the matching UMP form API and turn a form error into
 * a fail result. A consent form that finishes without error also switches on Firebase Analytics
 * collection.
 */
package com.galvano.platform.ump

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform
import com.google.firebase.analytics.FirebaseAnalytics
import com.galvano.platform.common.core.JoypleResult
import com.galvano.platform.common.log.JoypleLogger

class JoypleUmpImpl : IJoypleUmpHelper {

    /**
     * Stays null until `init` runs, and each later `init` call replaces it.
     */
    private var _consentInformation: ConsentInformation? = null
    /**
     * Created on first use; it is bound to the main looper, so posted form calls run on the UI
     * thread whatever thread the caller is on.
     */
    private val _uiThreadHandler: Handler by lazy { Handler(Looper.getMainLooper()) }

    // Firebase is looked up by reflection so the SDK stays optional
    private fun sendFirebaseAnalytics(context: Context) {
        // Any Throwable, such as a missing class or method, is logged and swallowed, so the
        // caller's success callback still runs.
        try {
            val getInstanceMethod = FirebaseAnalytics::class.java.getDeclaredMethod("getInstance", Context::class.java)
            val firebaseAnalytics = getInstanceMethod.invoke(null, context)
            val setEnabledMethod = FirebaseAnalytics::class.java.getDeclaredMethod("setAnalyticsCollectionEnabled", Boolean::class.java)
            setEnabledMethod.invoke(firebaseAnalytics, true)
            JoypleLogger.d("Firebase Analytics Enabled")
        } catch (e: Throwable) {
            JoypleLogger.d("Firebase Analytics Not Found")
            e.printStackTrace()
        }
    }

    /**
     * Before `init`, the null status does not equal REQUIRED, so this returns false.
     */
    override fun isPrivacyOptionsRequirement(): Boolean  = (_consentInformation?.privacyOptionsRequirementStatus == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED)

    /**
     * Before `init`, the null falls back to true, so ads are allowed until a consent state exists.
     */
    override fun canRequestAds(): Boolean = _consentInformation?.canRequestAds() ?: true

    override fun init(activity: Activity, callback: (result: JoypleResult<Void?>) -> Unit) {
        try {
            // Built with no extra settings, such as a debug geography or an under-age tag.
            val params = ConsentRequestParameters.Builder()
                .build()

            // Creating Consent Information
            _consentInformation = UserMessagingPlatform.getConsentInformation(activity)

            // Requesting a consent information update
            _consentInformation?.let {
                it.requestConsentInfoUpdate( activity, params,
                    {
                        // Success only means the consent state was refreshed; no form is shown
                        // here.
                        callback.invoke(JoypleResult.GetSuccessResult())
                    },
                    {
                        requestConsentError ->
                        callback.invoke(JoypleResult.GetFailResult(requestConsentError.errorCode, requestConsentError.message))
                    })
            }
        } catch (e: Throwable) {
            e.printStackTrace()
            callback.invoke(JoypleResult.GetFailResult(-500, "Not Found UMP SDK!!"))
        }
    }

    override fun showConsentFormIfRequired(activity: Activity, callback: (result: JoypleResult<Void?>) -> Unit) {
        _uiThreadHandler.post {
            UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity) { formError ->
                formError?.let {
                    callback.invoke(JoypleResult.GetFailResult(it.errorCode, it.message))
                    return@loadAndShowConsentFormIfRequired
                }
                sendFirebaseAnalytics(activity)
                callback.invoke(JoypleResult.GetSuccessResult())
            }
        }
    }

    override fun showPrivacyOptionsForm(activity: Activity, callback: (result: JoypleResult<Void?>) -> Unit) {
        _uiThreadHandler.post {
            // Same error handling as the consent form, with no Firebase step.
            UserMessagingPlatform.showPrivacyOptionsForm(activity) { formError ->
                formError?.let {
                    callback.invoke(JoypleResult.GetFailResult(it.errorCode, it.message))
                    return@showPrivacyOptionsForm
                }
                callback.invoke(JoypleResult.GetSuccessResult())
            }
        }
    }
}
