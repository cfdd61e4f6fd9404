/*
 * A survey bottom sheet that shows either a title and message or a date picker, with a left/right
 * button pair and a single button. The setters only store text, the dark flag and the date-mode
 * flag. onCreate inflates the layout and passes those stored values to the views in initialize, so
 * every setter must be called before the dialog is created. Each button calls its optional click
 * listener, dismisses the sheet, and for right and single also passes the picker's date to
 * onDateSelectedListener.
 */
package com.galvano.platform.survey.util

import android.app.Activity
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import com.galvano.platform.survey.R
import com.galvano.platform.survey.custom.BottomSheetDialog
import com.galvano.platform.survey.databinding.JoypleSurveyBottomsheetDialogBinding
import java.util.Calendar

internal class SurveyBottomSheetDialog(
    private val _activity: Activity,
    private val _leftListener: DialogInterface.OnClickListener? = null,
    private val _rightListener: DialogInterface.OnClickListener? = null,
    private val _singleListener: DialogInterface.OnClickListener? = null
) : BottomSheetDialog(_activity, R.style.TransparentBottomSheetDialogTheme) {

    private lateinit var _binding: JoypleSurveyBottomsheetDialogBinding
    private var _deviceHeight = 0
    private var _isDarkMode = false
    private var _selectedDate: Calendar? = null
    private var _titleText = ""
    private var _contentText = ""
    private var _negativeText = ""
    private var _positiveText = ""
    private var _singleText = ""
    var isDatePickerModeEnabled = false
    var onDateSelectedListener: ((Calendar) -> Unit)? = null

    /**
     * Copies the layout's current constraints, lets block edit the copy and applies it back, so
     * only the connections that block touches change.
     */
    private fun ConstraintLayout.applyConstraintSet(block: ConstraintSet.() -> Unit) {
        ConstraintSet().apply {
            clone(this@applyConstraintSet)
            block()
            applyTo(this@applyConstraintSet)
        }
    }

    /**
     * Reads the picker that matches the theme and writes its year, month and day into a Calendar
     * for the current time, so the hour and smaller fields keep the clock's current values; month
     * stays zero-based as in Calendar.
     */
    private fun getDatePickerValue() = (if (_isDarkMode) _binding.datePickerDark else _binding.datePicker).run {
        Calendar.getInstance().apply {
            set(Calendar.YEAR, year)
            set(Calendar.MONTH, month)
            set(Calendar.DAY_OF_MONTH, dayOfMonth)
        }
    }

    private fun initialize() {
        // The minimum height is 40% of the screen height taken in onCreate; for example, 2400 px
        // gives 960.
        _binding.clDialog.minHeight = (_deviceHeight * 0.4).toInt()
        _binding.apply {
            tvTitle.text = _titleText
            tvContent.text = _contentText
            btnLeft.text = _negativeText
            btnRight.text = _positiveText
            btnSingle.text = _singleText
        }

        // Dark mode only overrides the layout defaults, and light mode keeps them as they are.
        if (_isDarkMode) {
            _binding.apply {
                clDialog.background = ContextCompat.getDrawable(context, R.drawable.survey_all_radius_dark)
                btnLeft.setBackgroundColor(ContextCompat.getColor(context, R.color.JoypleSurveyDialogLeftDark))
                tvTitle.setTextColor(Color.WHITE)
                tvContent.setTextColor(Color.WHITE)
            }
        }

        // The flag is read only here, once per creation, so changing it after the dialog is shown
        // has no effect.
        if (isDatePickerModeEnabled) {
            setupDatePickerMode()
        }

        _binding.apply {
            btnLeft.setOnClickListener {
                // The which argument is 0 for the left button, while both the right and single
                // buttons pass 1.
                _leftListener?.onClick(this@SurveyBottomSheetDialog, 0)
                dismiss()
            }

            btnRight.setOnClickListener{
                _rightListener?.onClick(this@SurveyBottomSheetDialog, 1)
                // The date is read before dismiss, while the binding views are still in place.
                onDateSelectedListener?.invoke(getDatePickerValue())
                dismiss()
            }

            btnSingle.setOnClickListener {
                _singleListener?.onClick(this@SurveyBottomSheetDialog, 1)
                onDateSelectedListener?.invoke(getDatePickerValue())
                dismiss()
            }
        }
    }

    private fun setDatePickerValue(calendar: Calendar) {
        (if (_isDarkMode) _binding.datePickerDark else _binding.datePicker).run {
            // Sets the picker's date without attaching a change listener.
            init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), null)
        }
    }

    private fun setupDatePickerMode() {
        // Hides the text block and shows only the picker container that matches the theme.
        _binding.clDialogTxt.visibility = View.GONE

        val clDatePicker = if (_isDarkMode) {
            _binding.clDatePickerDark.also { it.visibility = View.VISIBLE }
        } else {
            _binding.clDatePicker.also { it.visibility = View.VISIBLE }
        }

        // Attaches both buttons 10 px below the visible picker, so they are laid out under it.
        _binding.clDialog.applyConstraintSet {
            connect(_binding.btnLeft.id, ConstraintSet.TOP, clDatePicker.id, ConstraintSet.BOTTOM, 10)
            connect(_binding.btnRight.id, ConstraintSet.TOP, clDatePicker.id, ConstraintSet.BOTTOM, 10)
        }

        // If no date is stored, the picker keeps its own starting value.
        _selectedDate?.let { setDatePickerValue(it) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding must exist before initialize runs, because every view access goes through
        // it.
        _binding = JoypleSurveyBottomsheetDialogBinding.inflate(layoutInflater)
        setContentView(_binding.root)
        SurveyUtil.hideSystemBars(window)
        // Measured before initialize, which uses it for the minimum height.
        _deviceHeight = context.resources.displayMetrics.heightPixels
        initialize()
    }

    fun setDialogBtn(negativeBtn: String, positiveBtn: String) {
        _negativeText = negativeBtn
        _positiveText = positiveBtn
    }

    fun setDialogTitle(title: String, content: String) {
        _titleText = title
        _contentText = content
    }

    fun setSingleDialogBtn(singleBtn: String) {
        _singleText = singleBtn
    }

    /**
     * Selects the dark drawable and colors and the dark picker variants; it takes effect only if
     * set before onCreate.
     */
    fun setSurveyDarkStyle(isDarkMode: Boolean) {
        _isDarkMode = isDarkMode
    }

}
