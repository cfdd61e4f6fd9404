/*
 * Shows a survey opened from a deep link whose host contains "survey". onCreate reads survey_id,
 * fetches the survey through SurveyService, and then picks a presentation from tablet and
 * landscape state and the survey's display and orientation types. Single-question surveys go to a
 * bottom-sheet dialog (landscape or portrait) that finishes the activity on dismiss. Other surveys
 * run SurveyDialogPortrait first and, on success, build the full-screen list through initActivity
 * and initView. The fetched Survey is kept in _surveyData and read by every listener, which save
 * partial answers to shared preferences on back or exit and submit them on start.
 */
package com.galvano.platform.survey.ui

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import com.galvano.platform.common.JoypleGameInfoManager
import com.galvano.platform.common.JoypleLoadingManager
import com.galvano.platform.common.JoypleStatusManager
import com.galvano.platform.common.core.JoypleResult
import com.galvano.platform.common.core.JoypleSharedPreferenceManager
import com.galvano.platform.common.database.LanguageDataAdapter
import com.galvano.platform.common.utils.JoypleUtil
import com.galvano.platform.survey.R
import com.galvano.platform.survey.SurveyService
import com.galvano.platform.survey.custom.MarginItemDecoration
import com.galvano.platform.survey.databinding.JoypleSurveyActivityMainBinding
import com.galvano.platform.survey.model.Survey
import com.galvano.platform.survey.util.SurveyAlertDialog
import com.galvano.platform.survey.util.SurveyUtil

class SurveyActivity : AppCompatActivity() {

    /**
     * Assigned only in initActivity, and the click listeners that use it are wired from initView,
     * so they only run after inflation.
     */
    private lateinit var _binding: JoypleSurveyActivityMainBinding

    val localize: LanguageDataAdapter = LanguageDataAdapter.GetInstance()

    /**
     * Keeps repeated back presses from stacking exit dialogs; only the dialog's continue button
     * clears it, while the exit button finishes the activity.
     */
    private var _isAlertDialogShowing = false
    /**
     * True when the survey asks for horizontal orientation; it selects SurveyDialogLandscape and
     * the sensor-landscape lock.
     */
    private var _isSurveyLandscape = false
    /**
     * Once true, onConfigurationChanged no longer opens the bottom sheet. It is set whenever the
     * sheet or dialog flow has already been shown directly, so a later rotation cannot open a
     * second one.
     */
    private var _isConfigurationChange = false
    private var _isSingle = false
    /**
     * Orientation requested before the survey locks it, restored in onDestroy.
     */
    private var _orientation: Int = 0
    /**
     * Top safe inset of the display cutout in pixels, filled by the insets listener from
     * getDisplayCutOut; it stays 0 when the insets carry no cutout.
     */
    private var _topDisplayCut = 0

    private var _surveyData: Survey? = null

    /**
     * The on-screen back button keeps progress without asking: when any question holds a valid
     * answer, the survey JSON is stored under its ID before finishing. System back goes to the
     * exit dialog instead.
     */
    private fun backClickListener() {
        _binding.btnBack.setOnClickListener {
            _surveyData?.let { temp ->
                if (SurveyUtil.isAnyQuestionValid(temp)) {
                    JoypleSharedPreferenceManager.addSurveyInfo(this, temp.toJson(), temp.surveyID)
                }
            }
            finish()
        }
    }

    private fun exitClickListener() {
        _binding.btnExit.setOnClickListener {
            showSurveyExitDialog()
        }
    }

    // 모바일웹서버로 전달 받은 설문 데이터가 없을때
    private fun finishSurveyOnError() {
        // The dialog's only button finishes the activity, so this path always ends the screen once
        // confirmed.
        SurveyAlertDialog.createAndShow(this@SurveyActivity) {
            this.setDialogTitle(
                localize.getString("survey_warning", "WARNING"),
                localize.getString(
                    "joyple_alert_server_status",
                    "서버 상태가 좋지 않습니다. 잠시 후에 시도해주세요."
                )
            )
            this.setDialogBtn(localize.getString("survey_ok", "확인")) { _, _ -> finish() }
            this.show()
        }
    }

    private fun getDisplayCutOut() {
        // Stores the inset each time insets are dispatched and returns them unchanged so child
        // views still receive them. setDisplayCutOut reads the stored value later, so this
        // listener is registered before any layout is built.
        ViewCompat.setOnApplyWindowInsetsListener(window.decorView) { _, windowInsets ->
            windowInsets.displayCutout?.let {
                _topDisplayCut = it.safeInsetTop
            }
            windowInsets
        }
    }

    /**
     * Builds the full-screen survey layout, or just finishes when no survey is loaded; reached
     * from showActivityFlow after the portrait dialog succeeds.
     */
    private fun initActivity() {
        _surveyData?.let { temp ->
            _binding = JoypleSurveyActivityMainBinding.inflate(layoutInflater)
            setContentView(_binding.root)

            SurveyUtil.hideSystemBars(window)
            // Tablet mode centres the content at 60% of the screen width: on a 2000 px wide screen
            // the width becomes 1200 px and each side margin 400 px.
            if (temp.isTabletMode) {
                val displayWith = resources.displayMetrics.widthPixels
                val newWidth = (displayWith * 0.6f).toInt()

                val mainLayoutParams = _binding.topMain.layoutParams as ViewGroup.MarginLayoutParams
                mainLayoutParams.width = newWidth
                val margin = ((displayWith - newWidth) / 2.0f).toInt()
                mainLayoutParams.marginStart = margin
                mainLayoutParams.marginEnd = margin
                _binding.topMain.layoutParams = mainLayoutParams
            }

            // Pan rather than resize, so a focused text answer is kept visible without resizing
            // the window.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)

            setDisplayCutOut()

            // System back asks for confirmation through the exit dialog, unlike the on-screen back
            // button.
            onBackPressedDispatcher.addCallback(
                this,
                object : OnBackPressedCallback(true) {
                    override fun handleOnBackPressed() {
                        showSurveyExitDialog()
                    }
                })

            initView(temp)
        } ?: run {
            finish()
        }
    }

    /**
     * 레이아웃 초기화
     */
    private fun initView(surveyData: Survey) {
        backClickListener()
        exitClickListener()
        startClickListener()

        _binding.topTitle.text = localize.getString("survey_title", "설문조사")

        // The back button, which saves progress, is hidden when the survey has no personal data.
        _surveyData?.let { survey ->
            if (!survey.hasPersonalData)
                    _binding.btnBack.visibility = View.GONE
        }

        if (_surveyData?.themeType == Survey.Theme.DARK)
            _binding.topMain.setBackgroundColor(ContextCompat.getColor(this, R.color.JoypleBottomSheetDark))

        val layoutManager = LinearLayoutManager(this)
        _binding.rvContents.layoutManager = layoutManager
        _binding.rvContents.addItemDecoration(MarginItemDecoration(70))
        (_binding.rvContents.itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false

        val isDarkMode = surveyData.themeType == Survey.Theme.DARK
        // Passes the same Survey instance held in _surveyData, which the back, exit and submit
        // listeners later read.
        val adapter = SurveyRecyclerAdapter(
            surveyData,
            null,
            false,
            false,
            _context = this,
            _window = window,
            _isDarkTheme = isDarkMode
        )
        _binding.rvContents.adapter = adapter
    }

    private fun isDeviceLandscape(): Boolean {
        return resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    }

    /**
     * 설문 완료 시 서버에 설문 데이터 업데이트 요청
     */
    private fun requestUpdateSurvey(surveyData: Survey) {
        // On success the thank-you dialog appears and its button finishes. On failure a warning
        // appears whose button does nothing, leaving the user on the survey to press submit again.
        SurveyService.GetInstance().updateSurveyData(this@SurveyActivity, surveyData)
        { result: JoypleResult<Void?> ->
            if (result.isSuccess) {
                showSurveyFinishDialog()
            } else {
                SurveyAlertDialog.createAndShow(this@SurveyActivity) {
                    this.setDialogTitle(
                        localize.getString("survey_warning", "WARNING"),
                        localize.getString(
                            "joyple_alert_server_status",
                            "서버 상태가 좋지 않습니다. 잠시 후에 시도해주세요."
                        )
                    )
                    this.setDialogBtn(localize.getString("survey_ok", "확인")) { _, _ -> }
                    this.show()
                }
            }
        }
    }

    /**
     * 디스플레이 컷아웃 높이 적용
     */
    private fun setDisplayCutOut() {
        // Posted so the padding is applied once the title bar has been attached and laid out.
        _binding.clTitleBar.post {

            // Only half the cutout inset is added to the existing top padding: a 100 px cutout
            // adds 50 px.
            val displayCut = (_topDisplayCut * 0.5).toInt()

            _binding.clTitleBar.setPadding(
                _binding.clTitleBar.paddingLeft,
                _binding.clTitleBar.paddingTop + displayCut,
                _binding.clTitleBar.paddingRight,
                _binding.clTitleBar.paddingBottom
            )
        }
    }

    /**
     * Opens the portrait dialog in full-screen process mode. Success replaces _surveyData with the
     * Survey it returns before building the list layout, and a null content then makes
     * initActivity finish. Failure ends the activity.
     */
    private fun showActivityFlow() {
        _surveyData?.let { surveyData ->
            val dialog =
                SurveyDialogPortrait(this, surveyData, true, surveyData.questionDisplayType == Survey.DisplayType.ALL) { result ->
                    if (!result.isSuccess) {
                        finish()
                    } else {
                        _surveyData = result.content as Survey?
                        initActivity()
                    }
                }
            dialog.show()
        }
    }

    /**
     * Single-question presentation: the dialog owns the whole survey UI, and dismissing it for any
     * reason finishes the activity.
     */
    private fun showBottomSheetDialog() {
        _surveyData?.let { surveyData ->

            val dialog: Dialog = if (_isSurveyLandscape) {
                SurveyDialogLandscape(this, surveyData)
            } else {
                SurveyDialogPortrait(
                    this,
                    surveyData,
                    _isFullScreenProcess = false,
                    (surveyData.questionDisplayType == Survey.DisplayType.ALL)
                )
            }
            dialog.setOnDismissListener {
                finish()
            }
            dialog.show()
        }
    }

    private fun showSurveyExitDialog() {
        if (_isAlertDialogShowing) {
            return
        }
        _isAlertDialogShowing = true

        // Surveys with a reward get an extra warning line, joined by a newline, above the exit
        // question.
        val text: String = _surveyData?.reward?.let {
            localize.getString("survey_exit_title", "지금 설문을 종료하시면 보상을 받을 수 없습니다.") + "\n" +
                    localize.getString("survey_exit_content", "설문을 종료하시겠습니까?")
        } ?: localize.getString("survey_exit_content", "설문을 종료하시겠습니까?")
        SurveyAlertDialog.createAndShow(this@SurveyActivity) {
            this.setDialogTitle(
                localize.getString("survey_warning", "WARNING"),
                text
            )
            // The first button exits: it strips required-field descriptions, saves any valid
            // partial answers, reports SURVEY_CANCEL and finishes. The second button continues: it
            // hides the system bars again and clears the guard so the dialog can reopen.
            this.setDialogBtn(
                localize.getString("survey_exit", "종료"),
                localize.getString("survey_continue", "설문 진행하기"),
                { _, _ ->
                    _surveyData?.let { survey ->
                        if (SurveyUtil.isAnyQuestionValid(survey)) {
                            SurveyUtil.removeRequiredDescription(survey)
                            JoypleSharedPreferenceManager.addSurveyInfo(
                                this@SurveyActivity,
                                survey.toJson(),
                                survey.surveyID
                            )
                        }
                    }
                    JoypleStatusManager.GetInstance()
                        .notityStatus(com.galvano.platform.common.JoypleStatusManager.Status.SURVEY_CANCEL)
                    finish()
                },
                { _, _ ->
                    SurveyUtil.hideSystemBars(window)
                    _isAlertDialogShowing = false
                }
            )
            // Falls back to the dark theme when no survey is loaded.
            this.setThemeType(_surveyData?.themeType ?: Survey.Theme.DARK)
            this.setExitSurveyStyle(true)
            this.show()
        }
    }

    private fun showSurveyFinishDialog() {
        SurveyAlertDialog.createAndShow(this@SurveyActivity) {
            this.setDialogTitle(
                localize.getString("survey_terms_submit_title", "제출이 완료되었습니다."),
                localize.getString("survey_terms_submit_content", "설문조사에 참여해주셔서 감사합니다.")
            )
            this.setDialogBtn(localize.getString("survey_ok", "확인")) { _, _ -> finish() }
            _surveyData?.let { survey ->
                this.setThemeType(survey.themeType)
            }
            this.show()
        }
    }

    /**
     * Submit checks completeness first. isSurveyCompleted returns a flag plus positions of
     * unfinished questions, and the list scrolls to the first of them instead of submitting; an
     * empty position list leaves the list in place.
     */
    private fun startClickListener() {
        _binding.btnStart.setOnClickListener {
            _surveyData?.let { survey ->
                val result = SurveyUtil.isSurveyCompleted(survey)
                if (!result.first) {
                    // 첫 번째 미완료 문항으로 스크롤
                    result.second.firstOrNull()?.let { position ->
                        _binding.rvContents.smoothScrollToPosition(position)
                    }
                } else {
                    requestUpdateSurvey(survey)
                }
            }
        }
        _binding.btnStart.text = localize.getString("survey_submit", "제출하기")
    }

    /**
     * Any touch while a view has focus hides the keyboard and system bars before normal dispatch,
     * so tapping outside a text field closes the keyboard.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        currentFocus?.let {
            SurveyUtil.hideKeyboardAndSystemBar(this, window)
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Completes the rotation requested in onCreate: the first configuration change opens the
     * bottom sheet in the newly locked orientation, and later ones are ignored.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (!_isConfigurationChange) {
            _isConfigurationChange = true
            showBottomSheetDialog()
        }
    }

    @SuppressLint("SourceLockedOrientationActivity")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // With no main context from JoypleGameInfoManager, setup stops at the error dialog.
        if (JoypleGameInfoManager.GetInstance().mainContext == null) {
            finishSurveyOnError()
            return
        }

        // Replaces the window attributes with a fresh set that dims whatever lies behind the
        // activity by half.
        val attribute = WindowManager.LayoutParams().apply {
            flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND
            dimAmount = 0.5f
        }
        this.window?.attributes = attribute
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)

        val uri = intent?.data

        // Only deep links whose host contains "survey" load anything. A missing or empty survey_id
        // goes straight to the error dialog.
        if (uri != null && uri.host.contains("survey")) {
            val surveyId = uri.getQueryParameter("survey_id")
            if (surveyId.isNullOrEmpty()) {
                finishSurveyOnError()
                return
            }
            // Marks Joyple UI as running; onDestroy clears it.
            JoypleLoadingManager.GetInstance().setRunJoypleUI(true)
            SurveyService.GetInstance().getSurveyData(this@SurveyActivity, surveyId)
            { result: JoypleResult<Survey> ->
                if (!result.isSuccess) {
                    // Error -8 shows the completion dialog and reports SURVEY_ALREADY_JOINED.
                    // Error -5 shows an ended-survey message and reports SURVEY_EXPIRED. Any other
                    // error shows the server warning. The dialog in each branch has a button that
                    // finishes the activity.
                    if (result.errorCode == -8) {
                        showSurveyFinishDialog()
                        JoypleStatusManager.GetInstance()
                            .notityStatus(com.galvano.platform.common.JoypleStatusManager.Status.SURVEY_ALREADY_JOINED)

                    } else if (result.errorCode == -5) {
                        SurveyAlertDialog.createAndShow(this@SurveyActivity) {
                            this.setDialogTitle(
                                localize.getString("survey_has_end", "이미 종료된 설문입니다.")
                            )
                            this.setDialogBtn(localize.getString("survey_ok", "확인")) { _, _ -> finish() }
                            this.show()
                        }
                        JoypleStatusManager.GetInstance()
                            .notityStatus(com.galvano.platform.common.JoypleStatusManager.Status.SURVEY_EXPIRED)
                    } else {
                        finishSurveyOnError()
                    }
                    return@getSurveyData
                }
                JoypleStatusManager.GetInstance()
                    .notityStatus(com.galvano.platform.common.JoypleStatusManager.Status.SURVEY_START)
                _surveyData = result.content
                JoypleUtil.runUIThread {
                        // Registered before any layout is built, so _topDisplayCut is available
                        // when initActivity posts the title-bar padding.
                        getDisplayCutOut()

                        _isSingle =
                            _surveyData?.questionDisplayType == Survey.DisplayType.SINGLE
                        _isSurveyLandscape =
                            _surveyData?.orientationType == Survey.OrientationType.HORIZONTAL
                        _orientation = requestedOrientation

                        // A landscape tablet showing a portrait survey keeps its orientation and
                        // switches on tablet mode, which narrows the list layout to 60% width in
                        // initActivity.
                        if (SurveyUtil.isTablet(this) && isDeviceLandscape() && !_isSurveyLandscape) {
                            _surveyData?.apply {
                                isTabletMode = true
                            }
                            // Nothing rotates here, so a later rotation must not open the sheet again.
                            _isConfigurationChange = true

                            if (_isSingle) {
                                showBottomSheetDialog()
                            } else {
                                showActivityFlow()
                            }
                        } else { //phone or tablet(세로모드)
                            // Single-question surveys lock to the survey's orientation. If the
                            // device already matches, no configuration change follows, so the
                            // sheet opens now and the flag blocks a second one. Otherwise
                            // onConfigurationChanged opens it after the rotation.
                            if (_isSingle) {
                                requestedOrientation =
                                    if (_isSurveyLandscape) {
                                        ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                                    } else {
                                        ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                                    }
                                if (_isSurveyLandscape && isDeviceLandscape() || (!_isSurveyLandscape && !isDeviceLandscape())) {
                                    showBottomSheetDialog()
                                    _isConfigurationChange = true
                                }
                            } else {
                                // Multi-question surveys always lock to portrait and start the
                                // dialog flow at once; the flag keeps any rotation that follows
                                // from also opening a bottom sheet.
                                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                                _isConfigurationChange = true
                                showActivityFlow()
                            }
                        }
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Restores the orientation saved before the survey locked it.
        requestedOrientation = _orientation
        JoypleLoadingManager.GetInstance().setRunJoypleUI(false)
    }
}
