/*
 * Shows a modal survey dialog in one of two modes: an alert with a title, optional content and one
 * or two buttons, or a web page loaded into a WebView. Callers set its fields inside the
 * createAndShow block, which runs before show, so onCreate sees them. Text, theme and mode are
 * read once in onCreate, while button listeners are read at click time. In alert mode each button
 * calls its listener with a fixed which value (left 0, right 1, single 2) and then dismisses, and
 * back only calls its listener with 3. In web mode a script bridge lets the page close the dialog.
 */
package com.galvano.platform.survey.util

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.webkit.JavascriptInterface
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import com.galvano.platform.common.JoypleGameInfoManager
import com.galvano.platform.common.utils.JoypleUtil
import com.galvano.platform.common.webview.iternal.JoypleWebActionData
import com.galvano.platform.survey.R
import com.galvano.platform.survey.databinding.JoypleSurveyDialogBinding
import com.galvano.platform.survey.model.Survey

class SurveyAlertDialog(context: Context) :
    Dialog(context, R.style.CustomDialogTheme) {

    companion object {
        /**
         * configure runs on the new instance before show, so every setter has taken effect by the
         * time onCreate inflates the layout.
         */
        fun createAndShow(context: Context, configure: SurveyAlertDialog.() -> Unit) {
            JoypleUtil.runUIThread {
                SurveyAlertDialog(context).apply {
                    configure()
                }.show()
            }
        }
    }

    /**
     * Null until set; initialize then resolves it from the auth info theme, defaulting to DARK.
     */
    private var _themeType: Survey.Theme? = null

    private var _titleText: String = ""
    private var _contentText: String = ""
    /**
     * A non-empty single text switches the alert to the one-button layout, and the left and right
     * texts are then ignored.
     */
    private var _singleText: String = ""
    private var _leftBtnText: String = ""
    private var _rightBtnText: String = ""

    private var _singleListener: DialogInterface.OnClickListener? = null
    private var _leftListener: DialogInterface.OnClickListener? = null
    private var _rightListener: DialogInterface.OnClickListener? = null
    private var _backPressListener: DialogInterface.OnClickListener? = null

    private var _isExitStyleEnabled = false

    /**
     * When true, onCreate loads the web view instead of the alert and installs neither the touch
     * blocker nor the back key listener.
     */
    private var _isWebViewPolicy: Boolean = false
    private var _policyUrl: String = "https://policy.example/en/ingame/privacy/1"

    /**
     * Assigned in onCreate, so the private init methods may only run from there or later.
     */
    private lateinit var _binding: JoypleSurveyDialogBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        _binding = JoypleSurveyDialogBinding.inflate(layoutInflater)
        setContentView(_binding.root)

        SurveyUtil.hideSystemBars(window)

        if (_isWebViewPolicy) {
            initWebView()
        } else {
            initialize()
            // Consume every touch so taps outside the content do nothing
            window?.decorView?.setOnTouchListener { v: View?, event: MotionEvent? -> true }
            // Acting only on ACTION_UP fires the back listener once per press. Returning false
            // leaves the key unconsumed, so the dialog's own back handling still runs.
            setOnKeyListener { dialog: DialogInterface, keyCode: Int, event: KeyEvent ->
                if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                    _backPressListener?.onClick(this, 3)
                }
                false
            }
        }
    }

    fun setDialogTitle(title: String) {
        _titleText = title
    }

    /**
     * An empty content string hides the content view in initialize.
     */
    fun setDialogTitle(title: String, content: String) {
        _titleText = title
        _contentText = content
    }

    fun setDialogBtn(
        leftBtnText: String,
        rightBtnText: String,
        leftListener: DialogInterface.OnClickListener?,
        rightListener: DialogInterface.OnClickListener?
    ) {
        _leftBtnText = leftBtnText
        _rightBtnText = rightBtnText
        _leftListener = leftListener
        _rightListener = rightListener
    }

    fun setDialogBtn(
        singleBtn: String,
        singleListener: DialogInterface.OnClickListener?
    ) {
        _singleText = singleBtn
        _singleListener = singleListener
    }

    /**
     * Held for the back key and called with which 3; it is not used in web view mode.
     */
    fun onBackPressBtn(leftListener: DialogInterface.OnClickListener?) {
        _backPressListener = leftListener
    }

    fun setThemeType(type: Survey.Theme) {
        _themeType = type
    }

    fun setExitSurveyStyle(isExitStyleEnabled: Boolean) {
        _isExitStyleEnabled = isExitStyleEnabled
    }

    fun setSurveyPolicyStyle(isPolicyStyle: Boolean, url: String) {
        _isWebViewPolicy = isPolicyStyle
        _policyUrl = url
    }

    private fun initialize() {
        _binding.apply {
            tvTitle.text = _titleText
            tvContent.text = _contentText

            // For example, single text "OK" with left and right texts also set shows only the
            // single button.
            if (_singleText.isNotEmpty()) {
                btnLeft.visibility = View.GONE
                btnRight.visibility = View.GONE
                btnSingle.text = _singleText
                btnSingle.visibility = View.VISIBLE
            } else {
                btnLeft.text = _leftBtnText
                btnRight.text = _rightBtnText
            }

            if (_isExitStyleEnabled) {
                applyExitSurveyButtonStyle()
            }

            // Starts at DARK, then matches the auth info theme by enum name. Any other name gives
            // LIGHT, and missing auth info keeps DARK.
            if (_themeType == null) {
                _themeType = Survey.Theme.DARK

                val authInfo = JoypleGameInfoManager.GetInstance().joypleAuthInfo
                if (authInfo != null) {
                    _themeType = if (authInfo.theme.name == Survey.Theme.DARK.name) {
                        Survey.Theme.DARK
                    } else {
                        Survey.Theme.LIGHT
                    }
                }
            }

            // LIGHT changes nothing here and keeps the layout's own drawables and colors.
            if (_themeType == Survey.Theme.DARK){
                clDialog.background =
                    ContextCompat.getDrawable(context, R.drawable.survey_all_radius_dark)
                btnLeft.background =
                    ContextCompat.getDrawable(context, R.drawable.survey_bottom_left_radius_dark)
                tvTitle.setTextColor(Color.WHITE)
                tvContent.setTextColor(Color.WHITE)
            }

            clDialog.visibility = View.VISIBLE
            tvContent.visibility = if (_contentText.isEmpty()) View.GONE else View.VISIBLE

            // The listener runs before dismiss, and a null listener still dismisses.
            btnLeft.setOnClickListener {
                _leftListener?.onClick(this@SurveyAlertDialog, 0)
                dismiss()
            }

            btnRight.setOnClickListener {
                _rightListener?.onClick(this@SurveyAlertDialog, 1)
                dismiss()
            }

            btnSingle.setOnClickListener {
                _singleListener?.onClick(this@SurveyAlertDialog, 2)
                dismiss()
            }
        }
    }

    /**
     * Cloning copies the layout's current constraints, so only the changes made in function differ
     * once the set is applied.
     */
    private fun ConstraintLayout.applyConstraintSet(function: ConstraintSet.() -> Unit) {
        val set = ConstraintSet()
        set.clone(this)
        set.function()
        set.applyTo(this)
    }

    private fun applyExitSurveyButtonStyle() {
        // Removes the left button's right-side constraint and keeps all its other constraints.
        _binding.clDialog.applyConstraintSet {
            clear(_binding.btnLeft.id, ConstraintSet.RIGHT)
        }
    }

    private fun initWebView() {
        // The page calls the bridge from script, so both are in place before it loads.
        _binding.wvPolicy.settings.javaScriptEnabled = true
        _binding.wvPolicy.addJavascriptInterface(JoypleAndroidBridge(this), "JoypleData")
        _binding.wvPolicy.loadUrl(_policyUrl)

        // The alert container is hidden so only the page is visible.
        _binding.clDialog.visibility = View.GONE
        _binding.wvPolicy.visibility = View.VISIBLE
    }

    /**
     * Methods annotated with JavascriptInterface are called on a WebView background thread, so
     * work that touches the dialog is posted to the main looper.
     */
    private class JoypleAndroidBridge(private val dialog: SurveyAlertDialog) {

        private var mWebViewHandler: Handler = Handler(Looper.getMainLooper())

        @JavascriptInterface
        fun joypleResponse(response: String) {
            // The raw string is parsed into JoypleWebActionData; only webview_close has an effect,
            // and every other action type is ignored.
            actionRun(JoypleWebActionData(response))
        }

        private fun actionRun(jsonData: JoypleWebActionData) {
            mWebViewHandler.post {
                when (jsonData.actionType) {
                    JoypleWebActionData.eActionType.webview_close -> {
                        dialog.dismiss()
                    }

                    else -> {}
                }
            }
        }
    }
}
