/*
 * Lets custom widgets follow android:textStyle from their XML.
 */
package vn.telvazo.gamesdk.utils

import android.graphics.Typeface
import android.util.AttributeSet
import android.widget.TextView

/** Sets a Scoin widget's typeface from its layout: `android:textStyle="bold"` gives the bold face. */
object TypefaceUtils {
    fun setTypeface(attrs: AttributeSet?, view: TextView) {
        // Null attrs (as for a view made in code) or a missing textStyle give NORMAL, and
        // "bold|italic" gives BOLD_ITALIC.
        val style = attrs?.getAttributeIntValue("http://schemas.android.com/apk/res/android", "textStyle", Typeface.NORMAL) ?: Typeface.NORMAL
        view.setTypeface(view.typeface, style)
    }
}
