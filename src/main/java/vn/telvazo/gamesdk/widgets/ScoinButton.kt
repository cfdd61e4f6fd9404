/*
 * Button that applies the SDK typeface from layout attributes and can show its label in upper
 * case. The attribute constructors read textUpperAll and, when it is set, install a private
 * TransformationMethod that uppercases the text in the device locale; the typeface call through
 * TypefaceUtils is skipped in the layout editor.
 */
package vn.telvazo.gamesdk.widgets

import android.content.Context
import android.graphics.Rect
import android.os.Build
import android.text.method.TransformationMethod
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatButton
import java.util.Locale
import vn.telvazo.gamesdk.R
import vn.telvazo.gamesdk.utils.TypefaceUtils

/**
 * Custom AppCompatButton có tích hợp SCoin TypefaceUtils.
 */
class ScoinButton : AppCompatButton {

    /**
     * Created from code, no attributes are read, so neither the typeface nor upper casing is
     * applied.
     */
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, androidx.appcompat.R.attr.buttonStyle) {
        // Chỉ apply style runtime khi không phải edit mode
        if (!isInEditMode) {
            TypefaceUtils.setTypeface(attrs, this)
        }
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context, attrs, defStyle
    ) {

        // Reading with defStyle lets a theme style supply textUpperAll; without it the flag is
        // false.
        val a = context.obtainStyledAttributes(attrs, R.styleable.ScoinButton, defStyle, 0)
        val allCaps = a.getBoolean(R.styleable.ScoinButton_textUpperAll, false)
        a.recycle()

        if (allCaps) {
            transformationMethod = AllCapsTransformationMethod(context)
        }

        if (!isInEditMode) {
            TypefaceUtils.setTypeface(attrs, this)
        }
    }

    private class AllCapsTransformationMethod(context: Context) : TransformationMethod {
        private val mLocale: Locale

        init {
            // The first configured locale is used from API 24 on, and the single deprecated locale
            // before that; it is captured once, so later locale changes are not reflected.
            mLocale = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                context.resources.configuration.locales[0]
            } else {
                @Suppress("DEPRECATION")
                context.resources.configuration.locale
            }
        }

        override fun getTransformation(source: CharSequence?, view: View): CharSequence {
            return if (source != null) source.toString().uppercase(mLocale) else ""
        }

        override fun onFocusChanged(
            view: View,
            charSequence: CharSequence,
            b: Boolean,
            i: Int,
            rect: Rect?
        ) {
        }
    }
}
