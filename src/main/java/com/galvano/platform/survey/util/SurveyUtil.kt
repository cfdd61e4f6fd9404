/*
 * Shared helpers for survey screens: answer validation, hiding the keyboard and navigation bar,
 * tablet detection, and cleanup of question text. isQuestionValid checks one question by its type
 * and required flag, and uses validateRadioOrCheckboxOptions for option-based questions.
 * isSurveyCompleted runs that check over every question and collects the failures, while
 * isAnyQuestionValid stops at the first answered question. The window helpers show or hide only
 * the navigation bars through the WindowCompat insets controller, and the combined helpers hide
 * the bars first, then the keyboard.
 */
package com.galvano.platform.survey.util

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.res.Configuration
import android.view.Window
import android.view.inputmethod.InputMethodManager
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import com.galvano.platform.survey.SurveyService
import com.galvano.platform.survey.model.Question
import com.galvano.platform.survey.model.Question.QuestionType
import com.galvano.platform.survey.model.Survey
import java.util.Objects

object SurveyUtil {

    /**
     * Passes when at least one option is chosen and, if the free-input option is among them, its
     * text is not empty; for example, only SURVEY_USER_INPUT with empty optionText fails, and any
     * other single option passes.
     */
    private fun validateRadioOrCheckboxOptions(question: Question): Boolean {
        val isOptionIdsEmpty = question.optionIds.isEmpty()
        val passValidation = if (isOptionIdsEmpty) {
            false
        } else {
            val isUserInputSelected = question.optionIds.contains(SurveyService.SURVEY_USER_INPUT)
            if (isUserInputSelected) {
                question.optionText.isNotEmpty()
            } else {
                true
            }
        }
        return passValidation
    }

    fun getColor(context: Context, resId: Int): Int {
        // Resolves the color resource against the given context's theme.
        return context.getColor(resId)
    }

    fun hideKeyboard(activity: Activity) {
        val inputMethodManager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(
            activity.window?.decorView?.rootView?.windowToken,
            0
        )
    }


    fun hideKeyboard(dialog: Dialog) {
        val context = dialog.context
        val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

        // Uses the focused view's token first, then the dialog's decor view token, and does
        // nothing when neither exists.
        val currentFocusedView = dialog.currentFocus
        if (currentFocusedView != null) {
            inputMethodManager.hideSoftInputFromWindow(currentFocusedView.windowToken, 0)
            return
        }

        dialog.window?.decorView?.windowToken?.also {
            inputMethodManager.hideSoftInputFromWindow(it, 0)
        }
    }


    fun hideKeyboardAndSystemBar(activity: Activity, dialogWindow: Window?) {
        // Bars are hidden on the given window, but the keyboard token comes from the activity's
        // window, which may be a different window.
        hideSystemBars(dialogWindow)
        hideKeyboard(activity)
    }

    fun hideKeyboardAndSystemBar(dialog: Dialog, dialogWindow: Window?) {
        hideSystemBars(dialogWindow)
        hideKeyboard(dialog)
    }

    fun hideSystemBars(window: Window?) {
        // A null window is ignored, and the status bar is left untouched.
        window ?: return
        val controller = WindowCompat.getInsetsController(window, window.decorView)
        controller.hide(WindowInsetsCompat.Type.navigationBars())
    }

    fun isAnyQuestionValid(survey: Survey): Boolean {
        // An empty question list returns false at once.
        if (Objects.nonNull(survey.questions) && survey.questions.isEmpty())
            return false

        // Returns true at the first answered question; any question type other than the four
        // checked counts as answered, so a survey containing one returns true.
        for (question in survey.questions) {
            val isValid = when (question.questionType) {
                QuestionType.RADIO_BUTTON, QuestionType.CHECKBOX -> validateRadioOrCheckboxOptions(question)
                QuestionType.TEXT_SHORT, QuestionType.TEXT_LONG -> question.optionText.isNotEmpty()
                else -> true
            }

            if (isValid) {
                return true
            }
        }
        return false
    }

    fun isQuestionValid(question: Question): Boolean {
        // Only required questions, or those where the free-input option is selected, are checked;
        // for example, an optional checkbox with nothing selected passes.
        if (question.isRequired || question.optionIds.contains(SurveyService.SURVEY_USER_INPUT)) {
            return when (question.questionType) {
                QuestionType.RADIO_BUTTON, QuestionType.CHECKBOX -> validateRadioOrCheckboxOptions(question)
                QuestionType.TEXT_SHORT, QuestionType.TEXT_LONG -> question.optionText.isNotEmpty()
                else -> true
            }
        }
        return true
    }

    fun isSurveyCompleted(survey: Survey): Pair<Boolean, List<Int>> {
        val unansweredIndices = mutableListOf<Int>()

        // Indices are zero-based positions in survey.questions.
        for (i in survey.questions.indices) {
            val question = survey.questions[i]
            val isCompleted = isQuestionValid(question)
            if (isCompleted.not()) {
                unansweredIndices.add(i)
            } else question.spanningText = false
        }
        // Failures at positions 1 and 3 give (false, [1, 3]), and no failures give (true, []).
        return unansweredIndices.isEmpty() to unansweredIndices
    }

    // 디바이스가 Tablet 여부 확인
    fun isTablet(context: Context): Boolean {
        // Masks out the screen-size bits; large and xlarge count as tablets, and small or normal
        // do not.
        val screenLayout: Int = context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK
        return when (screenLayout) {
            Configuration.SCREENLAYOUT_SIZE_LARGE, Configuration.SCREENLAYOUT_SIZE_XLARGE -> true
            else -> false
        }
    }

    // 질문 문구에 붙는 (선택) (필수) 문자열 제거
    fun removeRequiredDescription(survey: Survey) {
        // Removes the markers wherever they appear, then trims, editing each question in place;
        // running it again changes nothing further.
        for (question in survey.questions) {
            question.question = question.question.replace("(필수)", "")
                .replace("(선택)", "")
                .trim()
        }
    }

    fun showSystemBars(dialogWindow: Window?) {
        // The opposite of hideSystemBars; a null window is ignored.
        dialogWindow ?: return
        val controller = WindowCompat.getInsetsController(dialogWindow, dialogWindow.decorView)
        controller.show(WindowInsetsCompat.Type.navigationBars())
    }

}
