/*
 * Runs SDK jobs on a shared pool of worker threads and turns their failures into (code, message,
 * data) callbacks. This lets a job's steps be written in order and stop at the first failed
 * result. Inside a job, throwException turns a failed JoypleResult into a JoypleException, and
 * runApiWithErrData catches it and passes its fields on. asyncRunApi and runActivity are built on
 * that same path. runActivity also builds a screen's intent off the UI thread, opens the screen on
 * the UI thread, and clears the SDK's one-screen flag when it closes.
 */
package com.galvano.platform.common.utils

import android.app.Activity
import android.content.Intent
import com.galvano.platform.account.exception.JoypleException
import com.galvano.platform.common.JoypleLoadingManager
import com.galvano.platform.common.core.JoypleProxyActivity
import com.galvano.platform.common.core.JoypleResult
import com.galvano.platform.common.database.LanguageDataAdapter
import org.json.JSONObject
import java.util.concurrent.Executors

/** Runs the SDK's jobs: a job's block runs off the UI thread, and a failed step ends it with its error. */
object JoypleUtils {
    /** Jobs may wait on one another (a login waits for its policy screen), so each gets its own thread. */
    private val jobs = Executors.newCachedThreadPool()

    /** Runs [block] on a worker thread; a JoypleException gives its code and message, any other failure -500. */
    fun runApi(block: () -> Unit, onError: (Int, String) -> Unit) =
        runApiWithErrData(null, block) { code, message, _ -> onError(code, message) }

    /** The same, for a job that a screen starts; the screen takes no part in running it. */
    fun runApi(activity: Activity?, block: () -> Unit, onError: (Int, String) -> Unit) = runApi(block = block, onError = onError)

    /** The same, also handing on the error data that the failed step carried, e.g. a withdrawn account's dates. */
    fun runApiWithErrData(activity: Activity?, main: () -> Unit, errorCallback: (Int, String, JSONObject?) -> Unit) {
        // Both main and errorCallback run on the worker thread, never on the UI thread.
        jobs.execute {
            try {
                main()
            } catch (e: JoypleException) {
                errorCallback(e.errorCode, e.errorMessage, e.errorData)
            } catch (e: Exception) {
                // Any other exception gives -500 and its message, or "" when it has none; the
                // error data is then null.
                errorCallback(-500, e.message.orEmpty(), null)
            }
        }
    }

    /** Runs a job that returns its result, and hands the result on. */
    fun <T> asyncRunApi(main: () -> JoypleResult<T>, callback: (JoypleResult<T>) -> Unit) =
        runApi({ callback(main()) }, { code, message -> callback(JoypleResult.GetFailResult(code, message)) })

    /**
     * Opens the screen that [intent] builds (built off the UI thread, as it may ask the server) and
     * hands on how it closed: (resultCode, requestCode, data).
     */
    fun runActivity(activity: Activity, intent: () -> Intent, onResult: (Int, Int, Intent?) -> Unit, onError: (Int, String) -> Unit) {
        runApi(activity, {
            // An exception while building the intent goes to onError, and no screen opens.
            val screen = intent()
            JoypleUtil.runUIThread {
                JoypleProxyActivity.RunJoypleActivity(activity, screen, object : JoypleProxyActivity.ActivityListenerOnActivityResult() {
                    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
                        // The flag is cleared before onResult runs, so the caller may open another
                        // SDK screen from its result handler.
                        resetAsyncJoypleUI()
                        onResult(resultCode, requestCode, data)
                    }
                })
            }
        }, onError)
    }

    /** The toast that tells the player of a push consent: night-time or advertising push, agreed or refused. */
    fun getPushToastMessage(isNightPush: Boolean, company: String?, isAgree: Boolean): String {
        // With isNightPush true and isAgree false, the key is "push_night_disagree_toast".
        val key = (if (isNightPush) "push_night_" else "push_ad_") + (if (isAgree) "agree_toast" else "disagree_toast")
        // Today's date in the device's time zone, formatted with Locale.ROOT so the digits are
        // plain ASCII.
        val date = java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.ROOT).format(java.util.Date())
        return LanguageDataAdapter.GetInstance().getLocalizeString(key).replace("{company}", company.orEmpty()).replace("{date}", date)
    }

    /** The result itself when it succeeded; else its error is thrown, to end the job that runs it. */
    fun <T> throwException(result: JoypleResult<T>): JoypleResult<T> {
        if (!result.isSuccess) throw JoypleException(result.errorCode, result.errorMessage, result.errorData)
        return result
    }

    /**
     * As an extension, this compiles to the same static throwException(JoypleResult) signature as
     * the function above, so it needs its own JVM name; Java callers use throwExceptionOf.
     */
    @JvmName("throwExceptionOf")
    fun <T> JoypleResult<T>.throwException(): JoypleResult<T> = throwException(this)

    /** A policy page's link for a country: "{country}" in the link stands for the country code. */
    fun replacePolicyUrl(country: String, link: String?): String = link.orEmpty().replace("{country}", country)

    /** An SDK screen has closed, so another may open. */
    fun resetAsyncJoypleUI() = JoypleLoadingManager.GetInstance().setRunJoypleUI(false)
}
