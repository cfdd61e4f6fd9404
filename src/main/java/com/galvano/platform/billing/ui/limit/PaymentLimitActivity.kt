/*
 * Shows the payment-limit screen as a full-screen Compose overlay on a translucent dark backdrop.
 * onCreate takes the theme from the stored auth info and the user key from the launching intent.
 * It then registers two named callbacks and builds a PaymentLimitViewModel for that key.
 * "Activity_Close" finishes the activity with whatever result it is handed. "Policy_Close" fetches
 * the limit info again, stores it in JoypleGameInfoManager, copies it into the view model and
 * steps the screen back. onDestroy unregisters both callbacks and clears the shared UI, message
 * and loading helpers.
 */
package com.galvano.platform.billing.ui.limit

import android.app.Activity
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowInsets
import android.view.WindowInsetsController
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalFocusManager
import androidx.core.view.WindowCompat
import androidx.lifecycle.viewmodel.compose.viewModel
import com.galvano.platform.account.JoypleThemeType
import com.galvano.platform.account.ui.compose.theme.JoypleTheme
import com.galvano.platform.account.ui.compose.utils.ActivityData
import com.galvano.platform.account.ui.compose.utils.CallbackManager
import com.galvano.platform.billing.JoypleIabAPI
import com.galvano.platform.common.JoypleGameInfoManager
import com.galvano.platform.common.JoypleLoadingManager
import com.galvano.platform.common.database.LanguageDataAdapter
import com.galvano.platform.common.utils.JoypleUtils
import com.galvano.platform.common.utils.MessageUtils
import org.json.JSONObject

class PaymentLimitActivity : ComponentActivity() {
    /**
     * Keeps the handler that was registered for "Activity_Close" so that onDestroy can pass the
     * same instance to unregisterCallback; until onCreate assigns it, it does nothing.
     */
    private var activityClose: (Any?) -> Unit = {}
    /**
     * Same as above for "Policy_Close", which is assigned inside setContent because it needs the
     * view model.
     */
    private var policyClose: (Any?) -> Unit = {}

    /**
     * Hides the status and navigation bars: on API 30 and later through the insets controller, and
     * on older versions through the deprecated visibility flags.
     */
    private fun Activity.setupFullScreenWindow() {
        window.apply {
            // 엣지 투 엣지 지원 설정
            WindowCompat.setDecorFitsSystemWindows(this, false)

            // API 레벨에 따른 화면 꽉 채우기
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                insetsController?.apply {
                    hide(WindowInsets.Type.systemBars())
                    // A swipe brings the bars back only for a short time, and they then hide again
                    // by themselves.
                    systemBarsBehavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                }
            } else {
                @Suppress("DEPRECATION")
                decorView.systemUiVisibility = (
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                or View.SYSTEM_UI_FLAG_FULLSCREEN
                        )
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val settings = JoypleGameInfoManager.GetInstance().joypleAuthInfo
        val theme: JoypleThemeType = settings?.theme ?: JoypleThemeType.DARK

        // If the extra is missing, an empty key is used; the same value goes to the view model
        // factory and to the limit-info request.
        val userKey = intent.getStringExtra("user_key") ?: "";

        val languageDataAdapter = LanguageDataAdapter.GetInstance()

        activityClose = CallbackManager.registerCallback("Activity_Close") { data: Any? ->
            run {
                // A payload that is not ActivityData is ignored, so the activity stays open.
                if (data is ActivityData) {
                    setResult(data.resultCode, data.intent)
                    finish()
                }
            }
        }

        setContent {
            // The factory is consulted only when no PaymentLimitViewModel exists yet for this
            // activity; a configuration change reuses the existing instance and the user key it
            // was built with.
            val viewModel: PaymentLimitViewModel = viewModel(
                factory = PaymentLimitViewModelFactory(userKey)
            )

            val focusManager: FocusManager = LocalFocusManager.current

            JoypleTheme(theme) {
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(color = Color(0x70000000))
                        .pointerInput(key1 = Unit) {
                            // A press that this Box detects removes focus, for example from a text
                            // field.
                            detectTapGestures(
                                onPress = {
                                    focusManager.clearFocus()
                                }
                            )
                        },
                    contentAlignment = Alignment.TopStart
                ) {
                    PaymentMainScreen(Modifier.align(Alignment.Center), viewModel)
                }
            }
            // This is registered inside the content lambda so that the handler can reach the view
            // model.
            policyClose = CallbackManager.registerCallback("Policy_Close") {
                JoypleIabAPI.requestPaymentLimitInfo(userKey) { result ->
                    if (result.isSuccess) {
                        // On success the content is treated as a JSONObject and stored globally
                        // first; the view model then reads back that stored config, so the two
                        // never disagree.
                        JoypleGameInfoManager.GetInstance().setPaymentLimitConfig((result.content as JSONObject))
                        viewModel.setPaymentLimitConfig(
                            JoypleGameInfoManager.GetInstance().paymentLimitConfig
                        )
                        // The screen steps back only after the new config has been applied.
                        viewModel.screenBack()
                    } else {
                        // On failure a localized server-status toast is shown (Korean text as the
                        // fallback), and the screen stays where it is.
                        MessageUtils.toast(
                            this@PaymentLimitActivity,
                            languageDataAdapter.getString(
                                "joyple_alert_server_status",
                                "서버 상태가 좋지 않습니다. 잠시 후에 시도해주세요."
                            )
                        )
                    }
                }
            }
        }

        setupFullScreenWindow()
    }
    override fun onDestroy() {
        super.onDestroy()
        // Each key loses its callback only while it is still this activity's, so a screen that opened
        // meanwhile keeps its own.
        CallbackManager.unregisterCallback("Activity_Close", activityClose)
        CallbackManager.unregisterCallback("Policy_Close", policyClose)
        // These shared helpers are reset when the screen goes away.
        JoypleUtils.resetAsyncJoypleUI()
        MessageUtils.clear()
        JoypleLoadingManager.GetInstance().clear()
    }
}
