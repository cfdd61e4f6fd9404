/*
 * Runs a survey inside a landscape bottom-sheet dialog: an intro screen with an optional reward,
 * then one question at a time, then a completion screen. All navigation hinges on
 * _currentDataIndex, where -1 is the intro, 0 to size-1 are the questions and size is the
 * completion state. Back, next and start clicks move that index and then rebuild the question list
 * through updateRecyclerView. onCreate must run setupLandscapeMode first, since it inflates both
 * bindings every other method uses. The last answer is submitted through SurveyService, and
 * quitting early can store partial answers in shared preferences, which the start button later
 * offers to resume.
 */
package com.galvano.platform.survey.ui

import android.app.Activity
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup.MarginLayoutParams
import android.view.WindowManager
import android.widget.FrameLayout

import androidx.constraintlayout.widget.ConstraintLayout.LayoutParams
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.galvano.platform.common.JoypleStatusManager
import com.galvano.platform.common.core.JoypleResult
import com.galvano.platform.common.core.JoypleSharedPreferenceManager
import com.galvano.platform.common.database.LanguageDataAdapter
import com.galvano.platform.common.utils.JoypleUtil
import com.galvano.platform.survey.R
import com.galvano.platform.survey.SurveyService
import com.galvano.platform.survey.custom.BottomSheetDialog
import com.galvano.platform.survey.databinding.CustomBottomSheetWithHeaderBinding
import com.galvano.platform.survey.databinding.JoypleSurveyDialogMainLandscapeBinding
import com.galvano.platform.survey.listener.OnItemChangeListener
import com.galvano.platform.survey.model.Question
import com.galvano.platform.survey.model.Survey
import com.galvano.platform.survey.util.SurveyAlertDialog
import com.galvano.platform.survey.util.SurveyUtil

import java.io.InputStream
import java.net.URL
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Takes the host activity and the survey. _data is a var because resuming stored answers replaces
 * it with a Survey rebuilt from the saved data.
 */
class SurveyDialogLandscape(
    private val _activity: Activity,
    private var _data: Survey
) : BottomSheetDialog(_activity, R.style.TransparentBottomSheetDialogTheme) {

    companion object {
        private val TAG = JoypleUtil.GetClassTagName(SurveyDialogLandscape::class.java)
    }

    /**
     * Position in the flow: -1 shows the intro and reward, 0 until questions.size selects the
     * question on screen, and questions.size means the answers were submitted and the completion
     * screen is up. Methods that read a question index the list with it, so it must be within 0
     * and size-1 whenever updateRecyclerView runs.
     */
    private var _currentDataIndex: Int = -1

    /**
     * Both bindings are created in setupLandscapeMode. The sheet binding holds the header, close
     * icon and container, and the main binding is inflated into that container.
     */
    private lateinit var _binding: JoypleSurveyDialogMainLandscapeBinding
    private lateinit var _sheetBinding: CustomBottomSheetWithHeaderBinding

    /**
     * Widest navigation bar inset seen so far. It is kept across inset passes so that a pass
     * reporting 0 does not erase it, and it becomes the margin opposite a display cutout.
     */
    private var _navigationInset: Int = 0
    /**
     * Safe inset on the cutout side, taken from the latest insets pass that reported a cutout.
     */
    private var _cutOutInset: Int = 0
    /**
     * Guards showExitDialog so repeated back presses or taps cannot stack exit prompts. It is
     * cleared by that prompt's continue and back handlers.
     */
    private var _isAlertDialogShowing = false
    /**
     * Set by finishSurvey right before the dialog is dismissed.
     */
    private var _isComplete = false

    /**
     * Screen height in pixels, captured in onCreate. Every minimum or fixed height given to clMain
     * is a fraction of it.
     */
    private var _deviceHeight : Int = 0

    /**
     * Supplies localized strings by key. The second argument of each getString call is the
     * fallback text.
     */
    internal val localize: LanguageDataAdapter = LanguageDataAdapter.GetInstance()

    /**
     * Recreated for every question by setupRecyclerViewAdapter rather than updated in place.
     */
    private lateinit var _recyclerViewAdapter: SurveyRecyclerAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Dims what is behind the dialog to half strength and pans the window when the keyboard
        // opens, so a focused text answer stays visible.
        window?.let {
            val layoutParams = WindowManager.LayoutParams()
            layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND
            layoutParams.dimAmount = 0.5f
            do {
                it.attributes = layoutParams
                it.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
            } while (false)
        }

        // The height is read before setupLandscapeMode because showReward, reached through it,
        // uses the height for the sheet's minimum size.
        _deviceHeight = context.resources.displayMetrics.heightPixels
        setupLandscapeMode()

        // Sends the hardware back key through the same step-back logic as the on-screen back
        // button. Acting on ACTION_UP and returning true consumes the event, so the default back
        // action does not dismiss the dialog.
        this.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                backButtonClick()
                return@setOnKeyListener true
            }
            return@setOnKeyListener false
        }
    }

    override fun dismiss() {
        super.dismiss()
    }

    /**
     * While any view holds focus, each touch first hides the soft keyboard and system bars and is
     * then delivered normally.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        currentFocus?.let {
            SurveyUtil.hideKeyboardAndSystemBar(this, window)
        }

        return super.dispatchTouchEvent(ev)
    }

    /**
     * Steps back one question. On the intro (-1) it asks whether to quit instead, and on the first
     * question or the completion screen it does nothing. Example with 4 questions: index 3 becomes
     * 2, and the label returns to next because reaching index 3 had turned it into submit.
     */
    private fun backButtonClick() {
        when (_currentDataIndex) {
            -1 -> showExitDialog()
            0 -> {}
            _data.questions.size-> {}
            else -> {
                (_currentDataIndex--)
                _binding.btnNext.text = localize.getString("survey_next", "다음")

                SurveyUtil.hideKeyboardAndSystemBar(this, window)

                updateRecyclerView()
            }
        }
    }

    /**
     * Closes the dialog without submitting anything, since submission already happened in
     * nextButtonClick. It is reached from the completion screen's button through startButtonClick,
     * or from nextButtonClick when the index is already past the questions.
     */
    private fun finishSurvey() {
        _isComplete = true
        dismiss()
    }

    /**
     * Moves from the intro to the first question (index -1 to 0) after the resume prompt. It
     * matches the else path of startButtonClick, except that it does not hide the keyboard.
     */
    private fun handleFullScreenProcess() {
        (_currentDataIndex++)

        setSurveyUI()
        updateRecyclerView()
    }

    /**
     * Wires every button once, applies the dark theme if the survey asks for it and fills the
     * intro with reward details. It runs while the index is still -1, so the progress bar starts
     * at 0.
     */
    private fun initRecyclerView() {

        updateProgressBar()

        _binding.rvContents.layoutManager = LinearLayoutManager(this.context)

        _binding.btnExit.setOnClickListener { showExitDialog() }

        _binding.btnStart.setOnClickListener { startButtonClick() }

        _binding.btnBack.setOnClickListener { backButtonClick() }

        _binding.btnNext.setOnClickListener { nextButtonClick() }

        _binding.tvRewardDescription.setOnClickListener { showRewardToast() }

        _binding.clRewardDescriptionToast.setOnClickListener { showRewardToast() }

        if (_data.themeType == Survey.Theme.DARK) {
            setDarkMode()
        }

        showReward()
    }

    /**
     * Moves forward one question, or submits when stepping past the last one. Example with 3
     * questions: from index 1 the index becomes 2, the label turns to submit and question 3 is
     * shown. Pressing again makes the index 3, equal to size, which starts the upload instead of a
     * redraw.
     */
    private fun nextButtonClick() {
        if(_currentDataIndex < _data.questions.size) {

            (_currentDataIndex++)

            // The max-choice hint reappears only if updateRecyclerView finds that the next
            // question needs it.
            _binding.tvItemSubtitle.visibility = View.GONE

            SurveyUtil.hideKeyboardAndSystemBar(this, window)
            // 마지막 문항일 때
            if(_currentDataIndex == _data.questions.size) {
                // The index already equals size here. On failure it is stepped back so the user
                // stays on the last question. Next stays off until the server answers.
                _binding.btnNext.isEnabled = false
                // UI work inside the callback goes through runUIThread, so it runs on the UI
                // thread whichever thread delivers the result.
                SurveyService.GetInstance().updateSurveyData(_activity, _data) { joypleResult: JoypleResult<Void?> ->
                    if (joypleResult.isSuccess) {
                        JoypleUtil.runUIThread { setSurveyCompleteUI() }
                    } else {
                        // Error code -8 is treated exactly like success: the completion screen is
                        // shown and no warning appears.
                        if (joypleResult.errorCode == -8) {
                            JoypleUtil.runUIThread { setSurveyCompleteUI() }
                            return@updateSurveyData
                        }
                        --_currentDataIndex
                        JoypleUtil.runUIThread { _binding.btnNext.isEnabled = true }
                        // The failure alert has a single confirm button with an empty handler, so
                        // it only informs the user.
                        SurveyAlertDialog.createAndShow(context) {
                            val content: String =
                                localize.getString("joyple_alert_server_status", "서버 상태가 좋지 않습니다. 잠시 후에 시도해주세요.")
                            setDialogTitle(
                                localize.getString("survey_warning", "WARNING"),
                                content
                            )
                            setDialogBtn(
                                localize.getString("survey_ok", "확인")
                            ) { _: DialogInterface?, _: Int -> }
                            show()
                        }
                    }
                    return@updateSurveyData
                }
                // Returns before updateRecyclerView, since questions[size] does not exist. The
                // screen changes only once the callback runs.
                return
            } else if(_currentDataIndex == _data.questions.size-1) {
                // On the last question the forward button becomes a submit button, and
                // backButtonClick restores the next label.
                _binding.btnNext.text = localize.getString("survey_submit", "제출하기")
            }

            updateRecyclerView()
        }
        else {
            // The index is already at or beyond size, so the dialog just closes.
            finishSurvey()
        }
    }

    /**
     * Styles the start button, which doubles as the completion confirm button, and makes it
     * clickable only when it is active.
     */
    private fun setButtonState(isActive: Boolean) {
        with(_binding.btnStart) {
            setTextColor(ContextCompat.getColor(context, if(isActive) R.color.JoypleSurveyButtonColorEnabled else R.color.JoypleSurveyButtonColorDisabled))
            setBackgroundColor(ContextCompat.getColor(context, if(isActive) R.color.JoypleSurveyBackgroundColorEnabled else R.color.JoypleSurveyBackgroundColorDisabled))
            isClickable = isActive
        }
    }


    /**
     * Keeps the sheet clear of the notch and navigation bar. The listener runs on each insets
     * pass: it records the navigation width, hides the system bars again and, when a cutout is
     * reported, gives the cutout side its safe inset and the other side the navigation width.
     * Example: cutout left 90, right 0, navigation 120 gives leftMargin 90 and rightMargin 120.
     */
    private fun setCutOutSetting() {
        // ========== 노치 디스플레이 ========== \\
        window?.let { window ->
            window.decorView?.let { decorView ->

                // 내비게이션 바 inset 이 아직 0이면 시스템 바를 다시 표시
                if (_navigationInset == 0) {
                    // Showing the bars lets the next insets pass report a non-zero navigation
                    // width, which the listener stores before hiding the bars again.
                    SurveyUtil.showSystemBars(window)
                }

                ViewCompat.setOnApplyWindowInsetsListener(decorView) { layout, insets ->
                    val navigationbarInsets = insets.getInsets(WindowInsetsCompat.Type.navigationBars())
                    // The navigation bar may be reported on either side, so the larger value wins.
                    // Example: left 0 and right 126 gives 126.
                    val navigationbarWidthTmp = navigationbarInsets.left.coerceAtLeast(navigationbarInsets.right)

                    // 간헐적 0이 될 때 잘못된 값을 덮어쓰지 않도록 함
                    if(navigationbarWidthTmp != 0) {
                        _navigationInset = navigationbarWidthTmp
                    }

                    SurveyUtil.hideSystemBars(window)

                    // Notch
                    val notchInsets = insets.displayCutout
                    notchInsets?.let { // 노치 지원 단말에서만 컷아웃 설정 숫자가 들어옴
                        val left = it.safeInsetLeft
                        val right = it.safeInsetRight

                        val params = (_sheetBinding.bottomSheetContainer.layoutParams) as? MarginLayoutParams
                        if (params != null) {
                            params.leftMargin = 0
                            params.rightMargin = 0

                            // When both sides are equal, including 0 and 0, the else branch runs:
                            // the right margin gets the safe inset and the left margin gets the
                            // navigation width.
                            if(left > right) {
                                _cutOutInset = left
                                params.leftMargin = left
                                params.rightMargin = _navigationInset
                            } else {
                                _cutOutInset = right
                                params.rightMargin = right
                                params.leftMargin = _navigationInset
                            }
                            // Assigning the params back triggers a new layout with the changed
                            // margins.
                            _sheetBinding.bottomSheetContainer.layoutParams = params
                        }
                    }

                    // The insets are returned unconsumed, so child views still receive them.
                    return@setOnApplyWindowInsetsListener insets
                }
            }
        }
    }

    /**
     * Switches text to white and swaps backgrounds and icons for dark drawables. It runs once from
     * initRecyclerView and covers views on the intro, question and completion screens.
     */
    private fun setDarkMode() {
        val textColor = ContextCompat.getColor(context, R.color.White)

        _binding.apply {
            tvRewardName.setTextColor(textColor)
            tvSurveyDescription.setTextColor(textColor)
            tvRewardDescription.setTextColor(textColor)
            tvRewardDescription.setCompoundDrawablesWithIntrinsicBounds(null, null,
                ContextCompat.getDrawable(context, R.drawable.survey_reward_info_dark) , null)
            clMain.background = ContextCompat.getDrawable(context, R.drawable.bottom_sheet_radius_dark)
            vLeftArea.background = ContextCompat.getDrawable(context, R.drawable.survey_landscape_left_dim_radius_dark)
            clSurveyTop.background = ContextCompat.getDrawable(context, R.drawable.bottom_sheet_header_radius_dark)
            tvCount.setTextColor(textColor)
            tvPolicyTitle.setTextColor(textColor)
            tvPolicyDescription.setTextColor(textColor)
            tvItemTitle.setTextColor(textColor)
            btnExit.background = ContextCompat.getDrawable(context, R.drawable.btn_exit_survey_white)
            tvCompleteTitle.setTextColor(textColor)
            tvCompleteContents.setTextColor(textColor)
        }
    }

    /**
     * Turns the sheet into the completion screen. The question views hide and the start button
     * returns labeled as confirm, so the next tap goes through startButtonClick, whose index
     * equals size, and reaches finishSurvey.
     */
    private fun setSurveyCompleteUI() {
        _binding.apply {
            btnStart.text = localize.getString("survey_ok", "확인")
            tvCompleteTitle.text = localize.getString("survey_terms_submit_title", "제출이 완료되었습니다.")
            tvCompleteContents.text = localize.getString("survey_terms_submit_content", "설문조사에 참여해주셔서 감사합니다.")

            btnBack.visibility = View.GONE
            btnNext.visibility = View.GONE

            rvContents.visibility = View.GONE
            clMid.visibility = View.GONE
            clSurveyTop.visibility = View.GONE
            vLeftArea.visibility = View.GONE
            tvItemTitle.visibility = View.GONE

            btnStart.visibility = View.VISIBLE
            clComplete.visibility = View.VISIBLE

            setButtonState(true)
        }
    }


    /**
     * Switches from the intro to the question layout and also hides clDontShow in the sheet
     * binding.
     */
    private fun setSurveyUI() {
        _binding.apply {
            clPolicy.visibility = View.GONE

            btnStart.visibility = View.GONE
            clReward.visibility = View.GONE

            rvContents.visibility = View.VISIBLE
            clMid.visibility = View.VISIBLE
            clSurveyTop.visibility = View.VISIBLE
            btnBack.visibility = View.VISIBLE
            btnNext.visibility = View.VISIBLE
            tvItemTitle.visibility = View.VISIBLE

            _sheetBinding.clDontShow.visibility = View.GONE
        }
    }

    /**
     * Builds the view tree. The header sheet becomes the content view and the main layout is
     * inflated into its container, then listeners, reward content and inset handling are set up.
     */
    private fun setupLandscapeMode() {
        _sheetBinding = CustomBottomSheetWithHeaderBinding.inflate(layoutInflater)
        setContentView(_sheetBinding.root)

        findViewById<FrameLayout>(R.id.bottom_sheet_container)?.let {
            _binding = JoypleSurveyDialogMainLandscapeBinding.inflate(layoutInflater, it, true)

            if(_data.isTabletMode) {
                val metrics = context.resources.displayMetrics


                // Tablet mode centers the content at 60% of the screen width. Example: a screen
                // 2000 px wide gives a width of 1200 and 400 px margins on each side.
                val width = (metrics.widthPixels * 0.60f).toInt()

                (_binding.clMain.layoutParams as MarginLayoutParams).width = width

                val marginSide = (((metrics.widthPixels - width) / 2f).toInt())
                (_binding.clMain.layoutParams as MarginLayoutParams).marginStart = marginSide
                (_binding.clMain.layoutParams as MarginLayoutParams).marginEnd = marginSide

                // The header and the top area receive the same LayoutParams object as clMain, so
                // they share its width and margins.
                _binding.topMain.layoutParams = _binding.clMain.layoutParams
                _sheetBinding.clHeaderMain.layoutParams = _binding.clMain.layoutParams
            }

            // The system bars are hidden before setCutOutSetting, which may show them briefly to
            // learn the navigation width.
            SurveyUtil.hideSystemBars(window)

            initRecyclerView()
            setCutOutSetting()
        }

        _binding.btnNext.text = localize.getString("survey_next", "다음")
        _binding.btnBack.text = localize.getString("survey_back", "이전")
    }

    /**
     * Builds an adapter for the current question only. Its change listener reads _currentDataIndex
     * when it fires, so Next follows isQuestionValid for whichever question is on screen.
     */
    private fun setupRecyclerViewAdapter() {
        _recyclerViewAdapter = SurveyRecyclerAdapter(
            null,
            _data.questions[_currentDataIndex],
            true,
            true,
            _activity,
            window,
            _data.themeType == Survey.Theme.DARK,
            OnItemChangeListener {
                _binding.btnNext.isEnabled = SurveyUtil.isQuestionValid(_data.questions[_currentDataIndex])
            }
        )

        _binding.rvContents.adapter = _recyclerViewAdapter
    }

    /**
     * Offers to resume stored answers. Start over deletes them, while continue first replaces
     * _data with a Survey built from them and then deletes them. Both paths then enter the first
     * question, and because the store is cleared, the next start will not ask again.
     */
    private fun showAlreadySurveyInfoDialog() {
        SurveyAlertDialog.createAndShow(context) {
            setDialogTitle(
                localize.getString("survey_previous_title", "기존 작성된 설문 안내"),
                localize.getString("survey_previous_content", "기존에 작성하신 설문 답변이 있습니다.") + "\n"
                        + localize.getString("survey_previous_sub_content", "이어서 계속 작성하시겠습니까?")
            )
            setDialogBtn(
                localize.getString("survey_previous_over","새로 작성하기"),
                localize.getString("survey_previous_continue","이어서 작성하기"),
                { _: DialogInterface?, _: Int ->
                    JoypleSharedPreferenceManager.deleteSurveyInfo(context, _data.surveyID)
                    handleFullScreenProcess()
                },
                { _: DialogInterface?, _: Int ->
                    JoypleSharedPreferenceManager.getSurveyInfo(context, _data.surveyID).run {
                        // Replacing _data also changes the questions later read by index and the
                        // data that updateSurveyData sends on submission.
                        _data = Survey(this)
                    }
                    JoypleSharedPreferenceManager.deleteSurveyInfo(context, _data.surveyID)
                    handleFullScreenProcess()
                }
            )
            setThemeType(_data.themeType)
            show()
        }
    }

    /**
     * Asks before quitting. Confirming stores the answers so far when at least one question is
     * validly answered, reports SURVEY_CANCEL and closes the dialog. Continuing or backing out
     * hides the system bars again and clears the guard.
     */
    private fun showExitDialog() {
        if(_isAlertDialogShowing) {
            return
        }
        _isAlertDialogShowing = true

        // When a reward exists, the prompt adds a line warning that the reward will be lost.
        val contents = if (_data.reward == null) localize.getString(
            "survey_exit_content",
            "설문을 종료하시겠습니까?"
        ) else localize.getString("survey_exit_title", "지금 설문을 종료하시면 보상을 받을 수 없습니다.") + "\n" + localize.getString("survey_exit_content", "설문을 종료하시겠습니까?")

        SurveyAlertDialog.createAndShow(context) {
            setDialogTitle(localize.getString("survey_warning", "WARNING"), contents)
            setDialogBtn(
                localize.getString("survey_exit", "종료"),
                localize.getString("survey_continue", "설문 진행하기"),
                { _: DialogInterface?, _: Int ->
                    if(SurveyUtil.isAnyQuestionValid(_data)) {
                        // These saved answers are what startButtonClick detects when it offers to
                        // resume.
                        JoypleSharedPreferenceManager.addSurveyInfo(context, _data.toJson(), _data.surveyID)
                    }
                    JoypleStatusManager.GetInstance()
                        .notityStatus(JoypleStatusManager.Status.SURVEY_CANCEL)
                    this@SurveyDialogLandscape.dismiss()
                },
                { _: DialogInterface?, _: Int ->
                    SurveyUtil.hideSystemBars(window)
                    _isAlertDialogShowing = false
                })
            onBackPressBtn { _: DialogInterface?, _: Int ->
                SurveyUtil.hideSystemBars(window)
                _isAlertDialogShowing = false
            }
            setThemeType(_data.themeType)
            setExitSurveyStyle(true)
            show()
        }
    }

    /**
     * Fills the intro from the survey and its optional reward. Without a reward, the reward
     * guideline moves to 0 so that column collapses and the reward views hide. With a reward, the
     * sheet gets a minimum height (40% of the screen on tablets, 88% on phones) and the item image
     * is fetched in the background.
     */
    private fun showReward() {
        _binding.tvRewardName.text = _data.reward?.name
        _binding.tvRewardDescription.text = _data.reward?.description
        _binding.tvSurveyDescription.text = _data.description
        _binding.tvRewardDescriptionToastText.text = _data.reward?.usageInstructions

        _sheetBinding.ivClose.setOnClickListener { showExitDialog() }
        _binding.btnRewardStart.text = localize.getString("survey_start", "시작하기")
        _binding.btnRewardStart.setOnClickListener {
            startButtonClick()
            _binding.clSurveyBottom.visibility = View.VISIBLE
        }

        val executor: ExecutorService = Executors.newSingleThreadExecutor()
        val handler = Handler(Looper.getMainLooper())
        if(_data.reward == null) {
            (_binding.guidelineReward.layoutParams as LayoutParams).guidePercent = 0.0f
            // Reassigning the same params object makes the view lay out again with the changed
            // value.
            _binding.guidelineReward.layoutParams = _binding.guidelineReward.layoutParams

            _binding.tvRewardName.visibility = View.GONE
            _binding.tvRewardDescription.visibility = View.GONE
            _binding.ivRewardItem.visibility = View.GONE
            _binding.ivReward.visibility = View.GONE
        }
        else {
            if(SurveyUtil.isTablet(_activity)) {
                _binding.clMain.setMinHeight((_deviceHeight * 0.4).toInt())
            } else {
                _binding.clMain.setMinHeight((_deviceHeight * 0.88).toInt())
            }

            (_binding.clReward.layoutParams as LayoutParams).height = 0
            // Height 0 in a ConstraintLayout means match constraints, so clReward stretches
            // between its constraints.
            _binding.clReward.layoutParams = _binding.clReward.layoutParams

            // Download and decode run on a single worker thread. Only the finished Bitmap is
            // posted to the main thread, where the image view is filled and made visible.
            executor.execute {
                try {
                    val connection: InputStream = URL(_data.reward!!.getImageURL()).openStream()
                    val image: Bitmap = connection.use { BitmapFactory.decodeStream(it) }

                    handler.post {
                        _binding.ivRewardItem.setImageBitmap(image)
                        _binding.ivRewardItem.visibility = View.VISIBLE
                    }
                } catch (e: Exception) {
                }
            }
            // shutdown lets the queued download finish and then ends the worker thread.
            executor.shutdown()
        }
        _binding.clReward.visibility = View.VISIBLE
    }

    /**
     * Toggles the reward usage text. Both the description and the toast itself call it, so tapping
     * either one shows or hides it.
     */
    private fun showRewardToast() {
        with (_binding) {
            clRewardDescriptionToast.visibility = when (clRewardDescriptionToast.visibility) {
                View.VISIBLE -> View.GONE
                else -> View.VISIBLE
            }
        }
    }

    /**
     * Handles the start button. Stored answers take priority and open the resume prompt. Otherwise
     * an index equal to size means the completion screen's confirm was pressed, and any other
     * index, normally -1 on the intro, advances into the questions.
     */
    private fun startButtonClick() {
        if(JoypleSharedPreferenceManager.getSurveyInfo(context, _data.surveyID) != null) {
            showAlreadySurveyInfoDialog()
        }
        else {
            if(_currentDataIndex == _data.questions.size) {
                finishSurvey()
            }
            else {
                SurveyUtil.hideKeyboardAndSystemBar(this, window)
                (_currentDataIndex++)
                _binding.clSurveyTop.visibility = View.VISIBLE
                setSurveyUI()
                updateRecyclerView()
            }
        }
    }
    /**
     * Gives the percent of the flow reached, counting the question shown. Example: index 1 of 4
     * questions gives 2/4*100 = 50, and the intro's index -1 gives 0.
     */
    private fun updateProgressBar() {
        val progress = ((_currentDataIndex+1).toFloat() / _data.questions.size * 100).toInt()
        _binding.progress.progress = progress
    }

    /**
     * Redraws the sheet for the current question. It sets clMain's height (55% of the screen on
     * tablets, 95% on phones), installs a fresh adapter and updates progress, title, hint, counter
     * and the initial Next state.
     */
    private fun updateRecyclerView() {

        val isTablet = SurveyUtil.isTablet(_activity)

        if(isTablet) {
            _binding.clMain.layoutParams.height = (_deviceHeight*0.55).toInt()
            _binding.clMain.requestLayout()
        } else {
            _binding.clMain.layoutParams.height = (_deviceHeight*0.95).toInt()
            _binding.clMain.requestLayout()
        }

        setupRecyclerViewAdapter()

        updateProgressBar()

        var question: Question = _data.questions[_currentDataIndex]
        var index: Int = _currentDataIndex
        var progress: String = "${index+1}/${_data.questions.size}"
        // Example: sortOrderNumber 3 with the text Age gives "3. Age", and the optional or
        // required tag is appended after it.
        var itemTitle: String = "${question.sortOrderNumber}. ${question.getQuestion()}"

        _binding.tvItemTitle.text = itemTitle

        // The max-choice hint appears only for checkbox questions that allow more than one answer.
        // The {n} placeholder becomes the limit, for example 3.
        if(question.questionType == Question.QuestionType.CHECKBOX && question.maxChoiceCount > 1) {
            _binding.tvItemSubtitle.text = localize.getString("survey_max_count", "* 최대 {n}개 선택 가능").replace("{n}", question.maxChoiceCount.toString())
            _binding.tvItemSubtitle.visibility = View.VISIBLE
        }
        else {
            _binding.tvItemSubtitle.visibility = View.GONE
        }

        // The optional tag is drawn gray and the required tag red. Each span covers only the
        // appended tag, from the end of the title to the end of the text.
        if(!question.isRequired) { //(선택)
            var spanTxt = SpannableStringBuilder()
            spanTxt.append(itemTitle)
            val start = spanTxt.length
            spanTxt.append(localize.getString("survey_optional", "(선택)"))
            val end = spanTxt.length
            spanTxt.setSpan(
                ForegroundColorSpan(Color.parseColor("#9A9A9A")),
                start,
                end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            _binding.tvItemTitle.text = spanTxt
        }
        else { //(필수)
            var spanTxt = SpannableStringBuilder()
            spanTxt.append(itemTitle)
            val start = spanTxt.length
            spanTxt.append(localize.getString("survey_required", "(필수)"))
            val end = spanTxt.length
            spanTxt.setSpan(
                ForegroundColorSpan(Color.RED),
                start,
                end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            _binding.tvItemTitle.text = spanTxt
        }


        // The counter shows a 1-based position; for example, index 2 of 5 shows 3/5.
        _binding.tvCount.text = progress

        // Optional questions can be skipped, so Next starts enabled. Required ones keep Next
        // disabled until the answer is valid.
        _binding.btnNext.isEnabled = if(question.isRequired == true) {
            SurveyUtil.isQuestionValid(question)
        }
        else {
            true
        }
    }

}
