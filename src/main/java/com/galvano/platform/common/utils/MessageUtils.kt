package com.galvano.platform.common.utils

import android.content.Context
import android.widget.Toast
import com.galvano.platform.common.database.LanguageDataAdapter

/** The SDK's toasts: one at a time, and gone when its screen closes. */
object MessageUtils {
    private var current: Toast? = null

    /** Shows [message]; a long toast when [long], and [onShown] hears when it has been shown. No screen, no toast. */
    @JvmStatic
    @JvmOverloads
    fun toast(context: Context?, message: String, long: Boolean = false, onShown: (Any?) -> Unit = {}) = JoypleUtil.runUIThread {
        if (context == null) return@runUIThread
        current?.cancel()
        current = Toast.makeText(context, message, if (long) Toast.LENGTH_LONG else Toast.LENGTH_SHORT).apply { show() }
        onShown(null)
    }

    /** A failed job's toast: the message with its error code. */
    @JvmStatic
    fun showErrorToast(context: Context?, message: String, errorCode: Int) = toast(context, "$message ($errorCode)")

    /** The SDK's text for the error code (key "error_<code>"), or the default error text when it has none. */
    @JvmStatic
    fun showErrorToast(context: Context?, errorCode: Int) {
        val text = LanguageDataAdapter.GetInstance().getString("error_" + (-errorCode), null)
        if (text == null) showErrorToastDefault(context, errorCode) else showErrorToast(context, text, errorCode)
    }

    @JvmStatic
    fun showErrorToastDefault(context: Context?, errorCode: Int) =
        showErrorToast(context, LanguageDataAdapter.GetInstance().getLocalizeString("ui_main_default_error"), errorCode)

    @JvmStatic
    fun clear() {
        current?.cancel()
        current = null
    }
}
