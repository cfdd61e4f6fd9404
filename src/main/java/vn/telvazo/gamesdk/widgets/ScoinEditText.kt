package vn.telvazo.gamesdk.widgets

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.InsetDrawable
import android.text.InputType
import android.text.method.PasswordTransformationMethod
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import vn.telvazo.gamesdk.R
import vn.telvazo.gamesdk.utils.TypefaceUtils

/**
 * Custom AppCompatEditText cho password:
 *  - Có icon mắt bên phải
 *  - Click icon để toggle show/hide password
 */
class ScoinEditText : AppCompatEditText {

    private var isPasswordVisible = false

    /**
     * Built from code there are no attributes, so no typeface is set, but the eye setup still
     * runs.
     */
    constructor(context: Context) : super(context) {
        setup()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        if (!isInEditMode) {
            TypefaceUtils.setTypeface(attrs, this)
        }
        setup()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context, attrs, defStyle
    ) {
        if (!isInEditMode) {
            TypefaceUtils.setTypeface(attrs, this)
        }
        setup()
    }

    /**
     * Kiểm tra loại input hiện tại có phải password hay không
     */
    private fun isPasswordInput(): Boolean {
        // The variation bits are read with the class, so text passwords and number passwords both
        // match and a text variation of the same value (a URI) does not.
        val inputClass = inputType and EditorInfo.TYPE_MASK_CLASS
        val inputType = inputType and EditorInfo.TYPE_MASK_VARIATION
        return inputClass == InputType.TYPE_CLASS_TEXT && (inputType == InputType.TYPE_TEXT_VARIATION_PASSWORD ||
                inputType == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) ||
                inputClass == InputType.TYPE_CLASS_NUMBER && inputType == InputType.TYPE_NUMBER_VARIATION_PASSWORD
    }

    private fun setup() {
        // inputType is checked once, at construction. Setting it later from code does not add or
        // remove the eye icon.
        if (isPasswordInput()) {
            updateEyeIconEnd()
            setupEyeTouch()
        }
    }

    /**
     * Xử lý touch icon mắt (drawableEnd)
     */
    private fun setupEyeTouch() {
        setOnTouchListener { _: View?, event: MotionEvent ->
            if (event.action == MotionEvent.ACTION_UP) {
                // compoundDrawables is ordered left, top, right, bottom. Index 2 is the icon set
                // in updateEyeIconEnd.
                val drawable = compoundDrawables[2] // drawableEnd
                if (drawable != null) {
                    if (event.x >= width - drawable.bounds.width()) {
                        togglePassword()
                        // Consuming this ACTION_UP keeps the toggle tap from also being handled as
                        // an ordinary touch on the text.
                        return@setOnTouchListener true
                    }
                }
            }
            // All other touches go on to normal editing.
            false
        }
    }

    /**
     * Toggle hiện / ẩn password
     */
    private fun togglePassword() {
        isPasswordVisible = !isPasswordVisible

        transformationMethod = if (isPasswordVisible) {
            // No transformation shows the password as plain text.
            null
        } else {
            PasswordTransformationMethod.getInstance()
        }

        // Giữ nguyên cursor cuối chuỗi
        setSelection(text?.length ?: 0)

        updateEyeIconEnd()
    }

    private fun updateEyeIconEnd() {
        val res = if (isPasswordVisible) R.drawable.eye_off else R.drawable.eye_on
        // If the icon resource cannot be loaded, the current drawables are kept.
        val drawable = ContextCompat.getDrawable(context, res) ?: return

        val density = resources.displayMetrics.density
        // A 20dp icon with 8dp of space on its right: at density 3 the icon is 60x60 inside 84x60
        // bounds.
        val width = (20 * density).toInt()
        val height = (20 * density).toInt()

        val padding = (8 * density).toInt()

        drawable.setBounds(0, 0, width, height)

        val finalDrawable: Drawable = InsetDrawable(
            drawable,
            0,
            0,
            padding,
            0
        ).apply {
            // setCompoundDrawables uses the drawable's bounds as given, so they must be set here.
            setBounds(0, 0, width + padding, height)
        }

        setCompoundDrawables(
            null,
            null,
            finalDrawable,
            null
        )
    }

    /**
     * Cập nhật icon mắt (drawableEnd)
     */
    private fun updateEyeIcon2() {
        setCompoundDrawablesWithIntrinsicBounds(
            0,
            0,
            if (isPasswordVisible) R.drawable.eye_off else R.drawable.eye_on,
            0
        )
    }

    /**
     * Dùng cho khoá/mở field từ ngoài:
     * editText.enableClick(false)
     */
    fun enableClick(enabled: Boolean) {
        // All four flags change together, so a locked field cannot take focus by touch or
        // keyboard.
        isEnabled = enabled
        isClickable = enabled
        isFocusable = enabled
        isFocusableInTouchMode = enabled
    }
}
