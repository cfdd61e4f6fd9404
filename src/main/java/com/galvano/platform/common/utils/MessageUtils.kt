package com.galvano.platform.common.utils

import android.content.Context
import android.widget.Toast

/** The SDK's toasts: one at a time, and gone when its screen closes. */
object MessageUtils {
    private var current: Toast? = null

    @JvmStatic
    fun toast(context: Context, message: String) = JoypleUtil.runUIThread {
        current?.cancel()
        current = Toast.makeText(context, message, Toast.LENGTH_SHORT).apply { show() }
    }

    @JvmStatic
    fun clear() {
        current?.cancel()
        current = null
    }
}
