package com.galvano.platform.common.utils

import android.app.Activity
import com.galvano.platform.account.exception.JoypleException
import com.galvano.platform.common.JoypleLoadingManager
import com.galvano.platform.common.core.JoypleResult
import java.util.concurrent.Executors

/** Runs the SDK's jobs: a job's block runs off the UI thread, and a failed step ends it with its error. */
object JoypleUtils {
    /** Jobs may wait on one another (a login waits for its policy screen), so each gets its own thread. */
    private val jobs = Executors.newCachedThreadPool()

    /** Runs [block] on a worker thread; a JoypleException gives its code and message, any other failure -500. */
    fun runApi(block: () -> Unit, onError: (Int, String) -> Unit) {
        jobs.execute {
            try {
                block()
            } catch (e: JoypleException) {
                onError(e.errorCode, e.errorMessage)
            } catch (e: Exception) {
                onError(-500, e.message.orEmpty())
            }
        }
    }

    /** The same, for a job that a screen starts; the screen takes no part in running it. */
    fun runApi(activity: Activity?, block: () -> Unit, onError: (Int, String) -> Unit) = runApi(block = block, onError = onError)

    /** The result itself when it succeeded; else its error is thrown, to end the job that runs it. */
    fun <T> throwException(result: JoypleResult<T>): JoypleResult<T> {
        if (!result.isSuccess) throw JoypleException(result.errorCode, result.errorMessage, result.errorData)
        return result
    }

    @JvmName("throwExceptionOf")
    fun <T> JoypleResult<T>.throwException(): JoypleResult<T> = throwException(this)

    /** A policy page's link for a country: "{country}" in the link stands for the country code. */
    fun replacePolicyUrl(country: String, link: String?): String = link.orEmpty().replace("{country}", country)

    /** An SDK screen has closed, so another may open. */
    fun resetAsyncJoypleUI() = JoypleLoadingManager.GetInstance().setRunJoypleUI(false)
}
