/*
 * Builds a row of single-digit EditText boxes for entering a one-time code, and moves focus and
 * changes border colours across them as the user types. The init block reads optional XML
 * attributes into the size and colour fields before createOtpBoxes runs, so the boxes are built
 * with the final values. setupBehavior gives each box listeners that move focus forward on a digit
 * and back on delete, recolour the border through updateState, and call onOtpComplete when the
 * joined text reaches otpLength. showError, showSuccess and clearOtp let callers recolour or reset
 * all boxes together.
 */
package vn.telvazo.gamesdk.widgets

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import vn.telvazo.gamesdk.R

/**
 * Custom OTP Input View
 */
class OtpInputView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Number of boxes to build; it is read from XML before createOtpBoxes runs in init, so the row
     * length is fixed once construction ends.
     */
    private var otpLength = 6

    /**
     * Sizes are pixel floats from dp; at density 2.0, dp(48) gives 96f, which the layout code
     * truncates with toInt.
     */
    private var boxSize = dp(48)
    private var boxSpacing = dp(8)
    private var cornerRadius = dp(8)
    private var strokeWidth = dp(2)

    private var colorNormal = Color.parseColor("#BDBDBD")
    private var colorActive = Color.parseColor("#1E88E5")
    private var colorFilled = Color.parseColor("#212121")
    private var colorError = Color.parseColor("#E53935")
    private var colorSuccess = Color.parseColor("#43A047")

    /**
     * One EditText per digit in display order; the index passed to setupBehavior is the box's
     * position in this list.
     */
    private val editTexts = mutableListOf<EditText>()

    /**
     * Called with the full code from afterTextChanged whenever every box holds a digit after a
     * text change.
     */
    var onOtpComplete: ((String) -> Unit)? = null

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER

        attrs?.let {
            // Each attribute falls back to the current field value, so a missing attribute keeps
            // the dp or colour default; recycle releases the TypedArray.
            context.obtainStyledAttributes(it, R.styleable.OtpInputView).apply {
                otpLength = getInt(R.styleable.OtpInputView_otpLength, otpLength)

                boxSize = getDimension(R.styleable.OtpInputView_boxSize, boxSize)
                boxSpacing = getDimension(R.styleable.OtpInputView_boxSpacing, boxSpacing)
                cornerRadius = getDimension(R.styleable.OtpInputView_cornerRadius, cornerRadius)
                strokeWidth = getDimension(R.styleable.OtpInputView_strokeWidth, strokeWidth)

                colorNormal = getColor(R.styleable.OtpInputView_borderColorNormal, colorNormal)
                colorActive = getColor(R.styleable.OtpInputView_borderColorActive, colorActive)
                colorFilled = getColor(R.styleable.OtpInputView_borderColorFilled, colorFilled)
                colorError = getColor(R.styleable.OtpInputView_borderColorError, colorError)
                colorSuccess = getColor(R.styleable.OtpInputView_borderColorSuccess, colorSuccess)

                recycle()
            }
        }

        createOtpBoxes()
    }

    private enum class OtpState {
        NORMAL, ACTIVE, FILLED, ERROR, SUCCESS
    }

    // -------------------- Drawable --------------------
    private fun bg(strokeColor: Int): Drawable {
        // A new transparent rounded rectangle with a coloured border is built on every call, and
        // updateState swaps it in rather than changing the existing drawable.
        return GradientDrawable().apply {
            setColor(Color.TRANSPARENT)
            setStroke(strokeWidth.toInt(), strokeColor)
            setCornerRadius(cornerRadius)
        }
    }

    // -------------------- Generate UI --------------------
    private fun createOtpBoxes() {
        for (i in 0 until otpLength) {
            val et = EditText(context).apply {
                layoutParams = LayoutParams(boxSize.toInt(), boxSize.toInt()).apply {
                    // Only boxes after the first get a leading margin, so spacing appears between
                    // boxes and not at the row edge.
                    if (i > 0) marginStart = boxSpacing.toInt()
                }
                gravity = Gravity.CENTER
                inputType = InputType.TYPE_CLASS_NUMBER
                // Capping each box at one character means getOtp's length equals otpLength only
                // when every box is filled.
                filters = arrayOf(InputFilter.LengthFilter(1))
                textSize = 18f
                isCursorVisible = false

                background = bg(colorNormal) // ✅ default
            }

            setupBehavior(et, i)

            editTexts.add(et)
            addView(et)
        }

        editTexts.firstOrNull()?.requestFocus()
    }

    private fun dp(value: Int): Float =
        value * resources.displayMetrics.density

    // -------------------- Behavior --------------------
    private fun setupBehavior(et: EditText, index: Int) {

        // On focus loss a box shows FILLED if it holds a digit and NORMAL if it is empty.
        et.setOnFocusChangeListener { _, hasFocus ->
            val state = when {
                hasFocus -> OtpState.ACTIVE
                et.text.isNotEmpty() -> OtpState.FILLED
                else -> OtpState.NORMAL
            }
            updateState(et, state)
        }

        et.addTextChangedListener(object : TextWatcher {

            override fun afterTextChanged(s: Editable?) {

                // The only other length here is zero, from a deletion or from clearOtp; the box is
                // then marked ACTIVE, and clearOtp overrides that with NORMAL right after.
                if (s?.length == 1) {
                    updateState(et, OtpState.FILLED)

                    if (index < otpLength - 1) {
                        editTexts[index + 1].requestFocus()
                    }
                } else {
                    // người dùng xoá
                    updateState(et, OtpState.ACTIVE)
                }

                // ✅ check OTP đủ
                val otp = getOtp()
                // With otpLength 6 and six filled boxes the joined string has six characters and
                // the callback runs; after a deletion it has five, so nothing fires.
                if (otp.length == otpLength) {
                    onOtpComplete?.invoke(otp)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        et.setOnKeyListener { _, keyCode, event ->
            if (event.action == KeyEvent.ACTION_DOWN &&
                keyCode == KeyEvent.KEYCODE_DEL
            ) {
                // Focus moves back only from an already empty box; returning false leaves the key
                // event to the EditText's own handling.
                if (et.text.isEmpty() && index > 0) {
                    editTexts[index - 1].requestFocus()
                }
            }
            false
        }
    }

    fun clearOtp() {
        editTexts.forEach {
            it.text.clear()
            updateState(it, OtpState.NORMAL)
        }
        editTexts.firstOrNull()?.requestFocus()
    }

    /**
     * Concatenates box texts in order; empty boxes add nothing, so the result can be shorter than
     * otpLength.
     */
    fun getOtp(): String =
        editTexts.joinToString("") { it.text.toString() }

    fun isOtpCompleteInput(): Boolean =
        editTexts.all { it.text?.length == 1 }

    private fun shake(view: View) {
        view.animate()
            .translationX(12f)
            .setDuration(40)
            .withEndAction {
                view.animate().translationX(-12f).setDuration(40)
            }.withEndAction {
                view.animate().translationX(0f).setDuration(40)
            }.start()
    }

    private fun updateState(et: EditText, state: OtpState) {
        val color = when (state) {
            OtpState.NORMAL -> colorNormal
            OtpState.ACTIVE -> colorActive
            OtpState.FILLED -> colorFilled
            OtpState.ERROR -> colorError
            OtpState.SUCCESS -> colorSuccess
        }

        val newBg = bg(color)
        et.background = newBg
    }

    fun showError(autoClear : Boolean = true) {
        editTexts.forEach {
            updateState(it, OtpState.ERROR)
        }
        if (autoClear) {
            // After 500 ms, posted on this view's queue, the boxes are emptied, reset to NORMAL
            // and focus returns to the first one.
            postDelayed({ clearOtp() }, 500)
        }
    }

    fun showSuccess() {
        editTexts.forEach {
            updateState(it, OtpState.SUCCESS)
        }
    }
}
