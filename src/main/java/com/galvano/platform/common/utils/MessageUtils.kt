/*
 * Shows the SDK's toasts on the main thread and remembers the screen each one was shown on, so
 * that clear can cancel the toasts of a closed screen. Error toasts look up their text in
 * LanguageDataAdapter by error code, fall back to a default text, and always append the code.
 */
package com.galvano.platform.common.utils

import android.app.Activity
import android.content.Context
import android.widget.Toast
import com.galvano.platform.common.database.LanguageDataAdapter

/** The SDK's toasts: Android shows them in turn, and a screen's own go when it closes. */
object MessageUtils {
    /** The toasts shown on each screen, which [clear] takes away once their screen closes. */
    private val shown = mutableListOf<Pair<Activity, Toast>>()

    /** Shows [message]; a long toast when [long], and [onShown] hears when it has been shown. No screen, no toast. */
    @JvmStatic
    @JvmOverloads
    fun toast(context: Context?, message: String, long: Boolean = false, onShown: (Any?) -> Unit = {}) = JoypleUtil.runUIThread {
        // With no context, onShown is not called either.
        if (context == null) return@runUIThread
        val toast = Toast.makeText(context, message, if (long) Toast.LENGTH_LONG else Toast.LENGTH_SHORT).apply { show() }
        // Only toasts shown with an Activity are kept; toasts shown with any other context are
        // never cancelled by clear.
        if (context is Activity) shown += context to toast
        onShown(null)
    }

    /** A failed job's toast: the message with its error code. */
    @JvmStatic
    fun showErrorToast(context: Context?, message: String, errorCode: Int) = toast(context, "$message ($errorCode)")

    /** The SDK's text for the error code (key "error_<code>"), or the default error text when it has none. */
    @JvmStatic
    fun showErrorToast(context: Context?, errorCode: Int) {
        // The code is negated for the key, so -530 looks up "error_530".
        val text = LanguageDataAdapter.GetInstance().getString("error_" + (-errorCode), null)
        // With the text "Network error" and code -530, the toast reads "Network error (-530)".
        if (text == null) showErrorToastDefault(context, errorCode) else showErrorToast(context, text, errorCode)
    }

    @JvmStatic
    fun showErrorToastDefault(context: Context?, errorCode: Int) =
        showErrorToast(context, LanguageDataAdapter.GetInstance().getLocalizeString("ui_main_default_error"), errorCode)

    /** Called as an SDK screen closes: cancels the toasts of screens that are finishing or gone, and leaves the game's. */
    @JvmStatic
    fun clear() = JoypleUtil.runUIThread {
        // removeAll cancels and drops the entries of finishing or destroyed screens in one pass;
        // entries for live screens stay in the list.
        shown.removeAll { (screen, toast) -> (screen.isFinishing || screen.isDestroyed).also { if (it) toast.cancel() } }
    }
}
