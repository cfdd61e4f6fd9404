/*
 * Runs a survey inside a bottom sheet in portrait: an intro page with reward and description, one
 * page per question, and a completion page after the answers are sent. _currentDataIndex drives
 * every page: -1 is the intro, 0 until questions.size - 1 are questions, each shown through a
 * newly built SurveyRecyclerAdapter, and questions.size is the completion page. onCreate must run
 * first, since it records the screen height and inflates both bindings that every other method
 * uses. Answers go to SurveyService on the last Next tap, and a partly answered survey is kept in
 * shared preferences on exit and offered for resume on the next start. The callback gets the
 * survey on the full-screen path and error -501 whenever the sheet closes before _isComplete is
 * set.
 */
package com.galvano.platform.survey.ui

import android.app.Activity
import android.content.DialogInterface
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.galvano.platform.common.JoypleStatusManager
import com.galvano.platform.common.core.IJoypleResultCallback
import com.galvano.platform.common.core.JoypleResult
import com.galvano.platform.common.core.JoypleSharedPreferenceManager
import com.galvano.platform.common.database.LanguageDataAdapter
import com.galvano.platform.common.utils.JoypleUtil
import com.galvano.platform.survey.R
import com.galvano.platform.survey.SurveyService
import com.galvano.platform.survey.custom.BottomSheetDialog
import com.galvano.platform.survey.databinding.CustomBottomSheetWithHeaderBinding
import com.galvano.platform.survey.databinding.JoypleSurveyDialogMainBinding
import com.galvano.platform.survey.listener.OnItemChangeListener
import com.galvano.platform.survey.model.Survey
import com.galvano.platform.survey.util.SurveyAlertDialog
import com.galvano.platform.survey.util.SurveyUtil
import java.net.URL
import java.util.concurrent.Executors

/**
 * _isFullScreenProcess, when set, makes handleFullScreenProcess and the back-flow start step
 * return the survey through _callback and close the sheet instead of showing the questions here;
 * _isBackFlow selects which branch of startButtonClick the start button takes.
 */
internal class SurveyDialogPortrait(
    private val _activity:Activity,
    private var _data: Survey,
    private val _isFullScreenProcess:Boolean,
    private val _isBackFlow:Boolean,
    private val _callback: IJoypleResultCallback<Survey>? = null
) : BottomSheetDialog(_activity, R.style.TransparentBottomSheetDialogTheme)
{
    companion object
    {
        private val TAG = JoypleUtil.GetClassTagName(SurveyDialogPortrait::class.java)
    }

    private lateinit var _binding: JoypleSurveyDialogMainBinding
    private lateinit var _sheetBinding: CustomBottomSheetWithHeaderBinding
    private lateinit var _recyclerViewAdapter: SurveyRecyclerAdapter
    /**
     * Screen height in pixels, read in onCreate before the layout is built; the intro minimum
     * height (20%) and the question page height (55%) are fractions of it.
     */
    private var _deviceHeight = 0
    /**
     * Page cursor: -1 is the intro, 0..questions.size-1 a question, questions.size the completion
     * page. updateRecyclerView indexes questions with it, so it must be inside the question range
     * whenever that runs.
     */
    private var _currentDataIndex = -1
    /**
     * Must be set before any dismiss that should not count as a cancel; dismiss reports -501 while
     * this is false.
     */
    private var _isComplete = false
    /**
     * Keeps showSurveyAlertDialog from stacking a second exit dialog; only the continue and
     * back-press handlers of that dialog clear it.
     */
    private var _isAlertDialogShowing = false
    private val localize = LanguageDataAdapter.GetInstance()
    /**
     * From the intro, back asks to exit; on the first question and on the completion page it does
     * nothing, so the user cannot return to the intro or change answers after submitting.
     * Otherwise it steps back one question and resets Next's label, which may still read submit
     * from the last question.
     */
    private fun backButtonClick()
    {
        when(_currentDataIndex)
        {
            -1->{
                showSurveyAlertDialog()
            }
            _data.questions.size,0->{
                // 넘어가지 않음
            }
            else ->{
                _currentDataIndex--
                _binding.btnNext.text = localize.getString("survey_next","다음")
                SurveyUtil.hideKeyboardAndSystemBar(this,window)
                updateRecyclerView()
            }
        }
    }

    /**
     * Registered before _binding is inflated, but the listener only reads _binding when a layout
     * pass runs, which comes after setupPortraitMode has finished.
     */
    private fun checkKeyboardVisibility() {
        // 현재 창의 루트 뷰를 가져옵니다.
        val contentView = window?.decorView?.rootView ?: return

        contentView.viewTreeObserver?.addOnGlobalLayoutListener {
            // 화면의 보이는 영역을 확인하기 위한 Rect를 생성합니다.
            val r = Rect()
            // 현재 윈도우에서 보이는 화면 영역을 Rect에 저장합니다.
            contentView.getWindowVisibleDisplayFrame(r)
            // 전체 루트 뷰의 높이
            val screenHeight = contentView.height
            // 보이는 화면의 높이 (상태바 등을 제외한 영역)
            val visibleHeight = r.bottom
            // 키보드 높이, 즉 보이는 영역과 전체 화면의 차이를 계산합니다.
            val keypadHeight = screenHeight - visibleHeight
            // 화면의 15% 이상이 차지하면 키보드가 올라온 것으로 판단합니다.
            val isKeyboardVisible = keypadHeight > (screenHeight * 0.15)
            // Example: root height 2000 and r.bottom 1400 give 600, above the 300 threshold, so
            // the bottom bar is hidden.
            if (isKeyboardVisible) {
                // 키보드가 표시되면 clSurveyBottom을 숨깁니다.
                _binding.clSurveyBottom.visibility = View.GONE
            } else {
                // 키보드가 사라지면 clSurveyBottom을 다시 표시합니다.
                _binding.clSurveyBottom.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Marks the survey complete before dismissing, so dismiss sends no cancel result; this path
     * sends no success result either.
     */
    private fun finishSurvey()
    {
        _isComplete = true
        dismiss()
    }
    /**
     * Called after the intro or after the resume choice. In full-screen mode the survey, possibly
     * the one restored from preferences, goes back through _callback and the sheet closes;
     * otherwise the cursor advances one step (from -1 on the intro to the first question) and the
     * sheet grows to 55% of screen height, e.g. 1320 px on a 2400 px screen.
     */
    private fun handleFullScreenProcess()
    {
        if(_isFullScreenProcess)
        {
            _isComplete = true
            _callback?.onResult(JoypleResult.GetSuccessResult(_data))
            dismiss()
        }else
        {
            _currentDataIndex++
            _binding.clMain.layoutParams.height = (_deviceHeight * 0.55).toInt()
            _binding.clMain.requestLayout()
            setSurveyUI()
            updateRecyclerView()
        }
    }

    /**
     * Runs once during setup while the cursor is -1, so the progress bar starts at 0. The
     * listeners act on the cursor at click time, so the same Next and Back buttons serve every
     * question page.
     */
    private fun initRecyclerView()
    {
        updateProgressBar() // 시작시 진행 표시줄 업데이트
        // RecyclerView에 LayoutManager 설정
        val layoutManager = LinearLayoutManager(context)
        _binding.rvContents.layoutManager = layoutManager

        // 버튼 클릭 리스너 설정
        _binding.btnExit.setOnClickListener { showSurveyAlertDialog() }
        _binding.btnStart.setOnClickListener { startButtonClick() }
        _binding.btnBack.setOnClickListener { backButtonClick() }
        _binding.btnNext.setOnClickListener { nextButtonClick() }
        _binding.tvRewardDescription.setOnClickListener { showRewardToast() }
        _binding.clRewardDescriptionToast.setOnClickListener{showRewardToast()}
        if(_data.themeType == Survey.Theme.DARK)
        {
            setDarkMode()
        }
        showReward()
    }
    /**
     * The guard is cursor < questions.size; past it the sheet just closes. With 3 questions: from
     * index 1 the cursor moves to 2 and the label turns to submit; the next tap moves it to 3,
     * equal to size, which sends the answers instead of showing a page.
     */
    private fun nextButtonClick()
    {
        if (_currentDataIndex < _data.questions.size - 0)
        {
            _currentDataIndex++
            SurveyUtil.hideKeyboardAndSystemBar(this,window)
            if (_currentDataIndex == _data.questions.size){
                // Success or error -8 both show the completion page on the UI thread; any other
                // error moves the cursor back to the last question, enables Next again and shows a
                // server warning, so the user can retry.
                val callback: (JoypleResult<Void?>) -> Unit = { response ->
                    if (response.isSuccess)
                    {
                        JoypleUtil.runUIThread{
                            setSurveyCompleteUI()
                        }
                    }
                    else
                    {
                        if(response.errorCode == -8)
                        {
                            // 이미 작성되어 있음
                            JoypleUtil.runUIThread { setSurveyCompleteUI() }
                        }else{
                            _currentDataIndex--
                            JoypleUtil.runUIThread { _binding.btnNext.isEnabled = true }
                            SurveyAlertDialog.createAndShow(context){
                                setDialogTitle(localize.getString("survey_warning","WARNING"),localize.getString("joyple_alert_server_status","서버 상태가 좋지 않습니다. 잠시 후에 시도해주세요."))
                                setDialogBtn(localize.getString("survey_ok","확인")){ _: DialogInterface, _: Int -> }
                                show()
                            }
                        }

                    }
                }
                val service = SurveyService.GetInstance()
                // Next stays off until the server answers, so a second tap cannot close the sheet.
                _binding.btnNext.isEnabled = false
                service.updateSurveyData(_activity,_data,callback)
            } else {
                if(_currentDataIndex == _data.questions.size - 1){
                    _binding.btnNext.text = localize.getString("survey_submit","제출하기")
                }
                updateRecyclerView()
            }
        }
        else
        {
            finishSurvey()
        }
    }
    /**
     * Styles only btnStart; it changes isClickable rather than isEnabled, so the view's enabled
     * state is left as it was.
     */
    private fun setButtonState(enabled: Boolean)
    {
        val context = _binding.btnStart.context

        // 활성화 여부에 따른 텍스트 색상 설정
        val textColor = if (enabled) {
            ContextCompat.getColor(context, R.color.JoypleSurveyButtonColorEnabled)
        } else {
            ContextCompat.getColor(context, R.color.JoypleSurveyButtonColorDisabled)
        }
        _binding.btnStart.setTextColor(textColor)

        // 활성화 여부에 따른 배경 색상 설정
        val backgroundColor = if (enabled) {
            ContextCompat.getColor(context, R.color.JoypleSurveyBackgroundColorEnabled)
        } else {
            ContextCompat.getColor(context, R.color.JoypleSurveyBackgroundColorDisabled)
        }
        _binding.btnStart.setBackgroundColor(backgroundColor)

        // 버튼의 클릭 가능 여부 설정
        _binding.btnStart.isClickable = enabled
    }
    private fun setDarkMode()
    {
        _binding.tvRewardName.setTextColor(ContextCompat.getColor(context, R.color.White))
        _binding.tvSurveyDescription.setTextColor(ContextCompat.getColor(context, R.color.White))
        _binding.tvRewardDescription.setTextColor(ContextCompat.getColor(context, R.color.White))
        _binding.tvRewardDescription.setCompoundDrawablesWithIntrinsicBounds(null, null,
            ContextCompat.getDrawable(context, R.drawable.survey_reward_info_dark),null)
        _binding.clMain.background = ContextCompat.getDrawable(context,R.drawable.bottom_sheet_radius_dark)
        _binding.clSurveyTop.background = ContextCompat.getDrawable(context,R.drawable.bottom_sheet_header_radius_dark)
        _binding.tvCount.setTextColor(ContextCompat.getColor(context, R.color.White))
        _binding.tvPolicyTitle.setTextColor(ContextCompat.getColor(context, R.color.White))
        _binding.tvPolicyDescription.setTextColor(ContextCompat.getColor(context, R.color.White))
        _binding.btnExit.background = ContextCompat.getDrawable(context, R.drawable.btn_exit_survey_white)
        _binding.tvCompleteTitle.setTextColor(ContextCompat.getColor(context, R.color.White))
        _binding.tvCompleteContents.setTextColor(ContextCompat.getColor(context, R.color.White))
    }
    /**
     * Reached with the cursor at questions.size, so a tap on btnStart now takes startButtonClick's
     * completion branch and closes the sheet through finishSurvey.
     */
    private fun setSurveyCompleteUI()
    {
        _binding.btnStart.text = localize.getString("survey_ok","확인")
        _binding.tvCompleteTitle.text = localize.getString("survey_terms_submit_title","제출이 완료되었습니다.")
        _binding.tvCompleteContents.text = localize.getString("survey_terms_submit_content","설문조사에 참여해주셔서 감사합니다.")
        _binding.btnBack.visibility = View.GONE
        _binding.btnNext.visibility = View.GONE
        _binding.rvContents.visibility = View.GONE
        _binding.clSurveyTop.visibility = View.GONE
        _binding.btnStart.visibility = View.VISIBLE
        _binding.clComplete.visibility = View.VISIBLE
        setButtonState(true)
    }
    /**
     * Hides the intro panels, including the header's clDontShow, and shows the question controls;
     * it leaves the cursor alone, so callers advance it and call updateRecyclerView themselves.
     */
    private fun setSurveyUI()
    {
        _binding.clPolicy.visibility = View.GONE
        _binding.btnStart.visibility = View.GONE
        _binding.clReward.visibility = View.GONE
        _binding.rvContents.visibility = View.VISIBLE
        _binding.clSurveyTop.visibility = View.VISIBLE
        _binding.btnBack.visibility = View.VISIBLE
        _binding.btnNext.visibility = View.VISIBLE
        _sheetBinding.clDontShow.visibility = View.GONE

    }
    /** 세로 모드용 설정 **/
    private fun setupPortraitMode() {
        _sheetBinding = CustomBottomSheetWithHeaderBinding.inflate(layoutInflater)
        setContentView(_sheetBinding.root)
        checkKeyboardVisibility()
        val parent = findViewById<FrameLayout>(R.id.bottom_sheet_container)
        parent?.let{
            _binding = JoypleSurveyDialogMainBinding.inflate(layoutInflater, it, true)
            // Tablet mode narrows the content and the header to 60% of the screen width, centred;
            // on a 1080 px wide screen that is 648 px.
            if(_data.isTabletMode)
            {
                val PERCENTAGE = 0.6f
                val size = (context.resources.displayMetrics.widthPixels * PERCENTAGE).toInt()
                val params = _binding.topMain.layoutParams as FrameLayout.LayoutParams
                params.width = size
                params.gravity = Gravity.CENTER_HORIZONTAL
                _binding.topMain.layoutParams = params
                _binding.topMain.layoutParams = params
                _sheetBinding.clHeaderMain.layoutParams = params
            }
            SurveyUtil.hideSystemBars(window)
            initRecyclerView()
        }
        _binding.btnNext.text = localize.getString("survey_next","다음")
        _binding.btnBack.text =localize.getString("survey_back","이전")

    }
    /**
     * A new adapter is built for every page from the current question. Its change listener reads
     * _currentDataIndex when a change fires and sets Next from SurveyUtil.isQuestionValid for that
     * question.
     */
    private fun setupRecyclerViewAdapter() {
        val isDarkMode = if(_data.themeType == Survey.Theme.DARK) true else false
        _recyclerViewAdapter = SurveyRecyclerAdapter(
            null, _data.questions[_currentDataIndex], true, false, _activity, window,
            isDarkMode,
            OnItemChangeListener { _ ->
                _binding.btnNext.isEnabled = SurveyUtil.isQuestionValid(_data.questions[_currentDataIndex])
            })
        _binding.rvContents.adapter = _recyclerViewAdapter
    }

    /**
     * Both choices delete the saved entry, so the offer appears once per saved survey. Starting
     * anew keeps the incoming _data; continuing replaces _data with the survey rebuilt from the
     * JSON saved on exit before handleFullScreenProcess goes on.
     */
    private fun showAlreadySurveyInfoDialog()
    {
        SurveyAlertDialog.createAndShow(context){
            setDialogTitle(localize.getString("survey_previous_title","기존 작성된 설문 안내"),localize.getString("survey_previous_content","기존에 작성하신 설문 답변이 있습니다.")+"\n"+localize.getString("survey_previous_sub_content","이어서 계속 작성하시겠습니까?"))
            setDialogBtn(localize.getString("survey_previous_over","새로 작성하기"), localize.getString("survey_previous_continue","이어서 작성하기"), { _: DialogInterface, _: Int ->
                    JoypleSharedPreferenceManager.deleteSurveyInfo(context, _data.surveyID)
                    handleFullScreenProcess()
                })
                { _: DialogInterface, _: Int ->
                    val jsonData = JoypleSharedPreferenceManager.getSurveyInfo(context, _data.surveyID)
                    _data =Survey(jsonData)
                    JoypleSharedPreferenceManager.deleteSurveyInfo(context, _data.surveyID)
                    handleFullScreenProcess()
                }
            setThemeType(_data.themeType)
            show()
        }
    }
    /**
     * Fills the intro page. Without a reward the reward views are hidden, the main and reward
     * panels get a minimum height of 20% of screen height (480 px on 2400), and the description is
     * re-anchored to the parent's top and bottom so it sits centred. With a reward the image is
     * fetched off the main thread.
     */
    private fun showReward()
    {
        _binding.tvRewardName.text = _data.reward?.getName()
        _binding.tvRewardDescription.text = _data.reward?.getDescription()
        _binding.tvRewardDescriptionToastText.text = _data.reward?.getUsageInstructions()
        _binding.tvSurveyDescription.text = _data.description
        _binding.btnStart.text = localize.getString("survey_start","시작하기")

        val bgExecutor = Executors.newSingleThreadExecutor()
        val handler =Handler(Looper.getMainLooper())
        _sheetBinding.ivClose.setOnClickListener{
            showSurveyAlertDialog()
        }
        if(_data.reward ==null){
            val minHeight = (_deviceHeight*0.2).toInt()
            _binding.clMain.minHeight= minHeight
            _binding.clReward.minHeight = minHeight
            _binding.tvRewardName.visibility = View.GONE
            _binding.tvRewardDescription.visibility = View.GONE
            _binding.ivReward.visibility= View.GONE
            _binding.ivRewardItem.visibility = View.GONE
            _binding.tvSurveyDescription.text = _data.description
            val layoutParams = _binding.tvSurveyDescription.layoutParams as ConstraintLayout.LayoutParams
            layoutParams.topToBottom = View.NO_ID
            layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            _binding.tvSurveyDescription.layoutParams = layoutParams
        }else{
            // The image is downloaded and decoded on the single worker thread and posted to the
            // main looper, since views may only be changed on the main thread. Any failure is
            // swallowed, so ivRewardItem keeps its earlier state.
            bgExecutor.execute()
            {
                try{
                    val url = URL(_data.reward!!.getImageURL())
                    val bmp = url.openStream().use { BitmapFactory.decodeStream(it) }
                    // Marking the bitmap as DENSITY_DEFAULT makes it scale as a baseline-density
                    // image when the ImageView draws it.
                    bmp?.density = DisplayMetrics.DENSITY_DEFAULT
                    handler.post()
                    {
                        _binding.ivRewardItem.setImageBitmap(bmp)
                        _binding.ivRewardItem.visibility= View.VISIBLE

                    }
                }catch (_:Exception){}
            }
            // shutdown lets the queued download finish, then ends the worker thread; the executor
            // takes no new tasks.
            bgExecutor.shutdown()
        }
        _binding.clReward.visibility = View.VISIBLE
    }

    /**
     * Toggles the usage-instructions bubble; both the description text and the bubble itself call
     * this, so a tap on the open bubble hides it.
     */
    private fun showRewardToast()
    {
        val visible = if(_binding.clRewardDescriptionToast.visibility==View.VISIBLE) View.GONE else View.VISIBLE
        _binding.clRewardDescriptionToast.visibility = visible
    }

    /**
     * With a reward, the message adds the warning that quitting forfeits it. Exit saves the survey
     * as JSON under its surveyID only if some answer is valid, publishes SURVEY_CANCEL and
     * dismisses, which reports -501 because _isComplete is still false. Continue or back press
     * hides the alert's system bars again and clears the guard flag.
     */
    private fun showSurveyAlertDialog()
    {
        if(_isAlertDialogShowing)
        {
            return
        }
        _isAlertDialogShowing = true
        val exitDescriptionWithReward = _data.reward ==null
        var infoText = if(exitDescriptionWithReward) localize.getString("survey_exit_content","설문을 종료하시겠습니까?") else localize.getString("survey_exit_title","지금 설문을 종료하시면 보상을 받을 수 없습니다.") + "\n" + localize.getString("survey_exit_content","설문을 종료하시겠습니까?")
        val dialog = SurveyAlertDialog(context)
        dialog.setDialogTitle(localize.getString("survey_warning","WARNING"), infoText )
        dialog.setDialogBtn(localize.getString("survey_exit","종료"), localize.getString("survey_continue","설문 진행하기"),{ _: DialogInterface, _: Int -> // 종료
                if(SurveyUtil.isAnyQuestionValid(_data))
                {
                    JoypleSharedPreferenceManager.addSurveyInfo(dialog.context,_data.toJson(),_data.surveyID)
                }
                JoypleStatusManager.GetInstance().notityStatus(JoypleStatusManager.Status.SURVEY_CANCEL)
                dismiss()
            })
        { _: DialogInterface, _: Int -> // 계속 진행하기
            SurveyUtil.hideSystemBars(dialog.window)
            _isAlertDialogShowing = false
        }
        dialog.onBackPressBtn { _: DialogInterface, _: Int ->
            SurveyUtil.hideSystemBars(dialog.window)
            _isAlertDialogShowing = false
        }
        dialog.setThemeType(_data.themeType)
        dialog.setExitSurveyStyle(true)
        dialog.show()
    }
    /**
     * Back flow: a saved survey opens the resume dialog; otherwise full-screen mode returns the
     * survey and closes, and any other mode lets handleFullScreenProcess show the first question.
     * Normal flow: a saved survey opens the resume dialog; otherwise the first question is shown
     * directly, without consulting _isFullScreenProcess.
     */
    private fun startButtonClick()
    {
        // On the completion screen btnStart confirms, whichever flow this is.
        if(_isBackFlow && _currentDataIndex != _data.questions.size)
        {
            val savedSurveyData = JoypleSharedPreferenceManager.getSurveyInfo(context,_data.surveyID)
            if(savedSurveyData !=null)
            {
                showAlreadySurveyInfoDialog()
            }else{
                if(_isFullScreenProcess)
                {
                    _isComplete = true
                    _callback?.onResult(JoypleResult.GetSuccessResult(_data))
                    dismiss()
                }else{
                    handleFullScreenProcess()
                }
            }
        }else{
            if(_currentDataIndex == _data.questions.size)
            {
                finishSurvey()
            }
            else
            {
                val savedSurveyData = JoypleSharedPreferenceManager.getSurveyInfo(context, _data.surveyID)
                if(savedSurveyData != null)
                {
                    showAlreadySurveyInfoDialog()
                }else{
                    _binding.clMain.layoutParams.height = (_deviceHeight * 0.55).toInt()
                    _binding.clMain.requestLayout()
                    setSurveyUI()
                    SurveyUtil.hideKeyboardAndSystemBar(this,this.window)
                    // Raised from -1 to 0 before updateRecyclerView, which indexes questions with
                    // it.
                    _currentDataIndex++
                    _binding.clSurveyTop.visibility = View.VISIBLE
                    updateRecyclerView()
                }
            }
        }

    }

    /** 프로그레스 바 업데이트 **/
    private fun updateProgressBar() {
        // The current page counts as done: with 4 questions, index 1 gives (2/4)*100 = 50, the
        // last question gives 100, and the intro at -1 gives 0.
        val totalQuestions = _data.questions.size
        val progress = ((_currentDataIndex + 1).toFloat() / totalQuestions.toFloat() * 100).toInt()
        _binding.progress.progress = progress
    }
    /** RecyclerView 및 프로그레스 업데이트 **/
    private fun updateRecyclerView()
    {
        // Needs the cursor in 0..questions.size-1; the counter shows it one-based, e.g. 2/4 at
        // index 1. Next starts enabled for optional questions, and for required ones only once
        // their current answer is valid.
        setupRecyclerViewAdapter()
        updateProgressBar()
        _binding.tvCount.text = "${_currentDataIndex + 1}/${_data.questions.size}"
        val isValid: Boolean
        val currentQuestion = _data.questions[_currentDataIndex]
        isValid = if (currentQuestion.isRequired) SurveyUtil.isQuestionValid(currentQuestion) else true
        _binding.btnNext.isEnabled = isValid
    }

    /**
     * Every close goes through here, exit and finish included; unless _isComplete was set first,
     * the callback receives failure -501 "User canceled." after the sheet closes.
     */
    override fun dismiss() {
        super.dismiss()
        if (!_isComplete) {
            _callback?.onResult(JoypleResult.GetFailResult(-501, "User canceled."))
        }
    }
    /**
     * Any touch while a view holds focus hides the keyboard and the system bars before the touch
     * is dispatched as usual, so the keyboard closes on the next touch.
     */
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        if (currentFocus != null) {
            SurveyUtil.hideKeyboardAndSystemBar(this, window)
        }
        return super.dispatchTouchEvent(event)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The new LayoutParams replaces the window's whole attribute set with defaults plus 50%
        // dimming behind the sheet.
        window?.let { dialogWindow ->
            val layoutParams = WindowManager.LayoutParams().apply {
                flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND
                dimAmount = 0.5f  // 배경 어둡게 설정
            }

            dialogWindow.attributes = layoutParams

            // 키보드가 올라오면 창을 밀어 올리도록 설정
            dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        }
        // Read before setupPortraitMode, because showReward sizes the reward-less intro from it.
        _deviceHeight = context.resources.displayMetrics.heightPixels
        setupPortraitMode()

        // The back key is handled on ACTION_UP only, so one press steps once, and returning true
        // consumes it, so the dialog's default cancel never runs for that key.
        this.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                backButtonClick()
                return@setOnKeyListener true
            }
            false
        }
    }
}
