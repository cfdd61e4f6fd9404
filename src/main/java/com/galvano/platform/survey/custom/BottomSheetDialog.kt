/*
 * Pins the dialog's window to the bottom edge at full width and content height each time the
 * dialog starts.
 */
package com.galvano.platform.survey.custom

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatDialog

/**
 * A dialog that sits at the bottom of the screen across its whole width. Set as it shows, after a
 * subclass's onCreate has replaced the window's attributes and the floating theme has made the
 * window wrap its content.
 */
open class BottomSheetDialog(context: Context, themeResId: Int) : AppCompatDialog(context, themeResId) {

    override fun onStart() {
        super.onStart()
        // These calls run after super.onStart, so they overwrite whatever layout the window had
        // until then.
        window?.setGravity(Gravity.BOTTOM)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }
}
