/*
 * Forces the soft keyboard's action for this multi-line field by rewriting the editor attributes
 * after the base class has filled them in, and returns the base input connection unchanged.
 */
package com.galvano.platform.survey.custom

import android.content.Context
import android.util.AttributeSet
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import androidx.appcompat.R
import androidx.appcompat.widget.AppCompatEditText

class DoneMultiLineEditText @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyleAttr) {

    override fun onCreateInputConnection(outAttrs: EditorInfo): InputConnection? =
            super.onCreateInputConnection(outAttrs).also {
                with(outAttrs) {
                    // Infix and/or run left to right, so the low eight bits are cleared, then set
                    // to 6; 0x40000005 becomes 0x40000006, and then 6 once bit 30 is cleared
                    // below.
                    imeOptions = imeOptions and 255.inv() or 6
                    if (imeOptions and 1073741824 != 0) {
                        imeOptions = imeOptions and 1073741824.inv()
                    }
                }
            }
}
