/*
 * Hosts the policy and country screen, fed by the "type" and "arrJoyplePolicyInfo" intent extras.
 * In onCreate, it first registers a "Policy_Close" callback that sets the activity result and
 * finishes. It then either shows the Compose screen full-screen or fires that same callback with
 * an error result. onDestroy unregisters the callback and resets shared UI and message state.
 */
package com.galvano.platform.common.policy

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowInsets
import android.view.WindowInsetsController
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalFocusManager
import androidx.core.view.WindowCompat
import androidx.lifecycle.viewmodel.compose.viewModel
import com.galvano.platform.account.JoypleThemeType
import com.galvano.platform.account.ui.compose.theme.JoypleTheme
import com.galvano.platform.account.ui.compose.utils.ActivityData
import com.galvano.platform.account.ui.compose.utils.CallbackManager
import com.galvano.platform.common.JoypleGameInfoManager
import com.galvano.platform.common.policy.model.JoyplePolicy
import com.galvano.platform.common.policy.ui.PolicyAndCountryMainScreen
import com.galvano.platform.common.policy.ui.PolicyAndCountryViewModel
import com.galvano.platform.common.utils.JoypleUtils
import com.galvano.platform.common.utils.MessageUtils

class PolicyAndCountryActivity : ComponentActivity() {
    /**
     * Holds the exact handler returned by registerCallback, so onDestroy can unregister that same
     * instance; it stays a no-op until onCreate runs.
     */
    private var policyClose: (Any?) -> Unit = {}
    private fun setupFullScreenWindow(activity: Activity) {
        val window = activity.window
        WindowCompat.setDecorFitsSystemWindows(window, false)

        // API 30 and above hide the bars through WindowInsetsController, while older versions fall
        // back to the deprecated immersive-sticky flags; in both cases a swipe brings the bars
        // back only temporarily.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.insetsController?.let { controller ->
                controller.hide(
                    WindowInsets.Type.systemBars()
                )
                controller.systemBarsBehavior =
                    WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            }
        } else {
            @Suppress("DEPRECATION")
            window.decorView.systemUiVisibility = (
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            or View.SYSTEM_UI_FLAG_FULLSCREEN
                    )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Falls back to DARK when the auth info or its theme is null.
        val theme = JoypleGameInfoManager.GetInstance().getJoypleAuthInfo()?.theme?: JoypleThemeType.DARK
        val policyTypeRequest = intent.getStringExtra("type").toPolicyScreen()
        // The safe cast yields null when the extra is missing or has another type, which routes to
        // the error branch below.
        val joyplePolicy =
            intent.getSerializableExtra("arrJoyplePolicyInfo") as? JoyplePolicy

        // Registered before the branch below, so the error path's triggerCallback reaches this
        // handler; payloads that are not ActivityData are ignored and leave the activity open.
        policyClose = CallbackManager.registerCallback("Policy_Close") { data: Any? ->
            if (data !is ActivityData) return@registerCallback

            setResult(data.resultCode, data.intent)
            finish()
        }

        // Null policy data and an empty policyInfo are both treated as missing.
        val isDataLoaded = joyplePolicy != null && joyplePolicy.policyInfo.isNotEmpty()

        if(isDataLoaded) {
            setContent {
                val viewModel = viewModel<PolicyAndCountryViewModel>()

                // These assignments run every time this content composes, copying the intent
                // values into the view model.
                viewModel.policyType = policyTypeRequest
                viewModel.policyInfo = joyplePolicy

                // Disabled, so it intercepts nothing and back presses get the default handling.
                BackHandler(enabled = false) {}

                val focusManager = LocalFocusManager.current

                JoypleTheme(theme) {
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(Color(0x70000000))
                            .pointerInput(Unit) {
                                // Any press outside an input clears the current focus
                                detectTapGestures(onPress = {
                                    focusManager.clearFocus()
                                })
                            }, contentAlignment = Alignment.TopStart
                    ) {
                        PolicyAndCountryMainScreen(Modifier.align(Alignment.Center), viewModel)
                    }
                }
            }

            // Hides the system bars and lets content draw behind them, but only on the path that
            // shows the screen.
            setupFullScreenWindow(this)
        } else {
            // Builds the error result: error_code -611 and "Data is Null", returned with result
            // code 15022. The Policy_Close handler sets this result and finishes.
            val sendIntent = Intent()
            sendIntent.putExtra("error_code", -611)
            sendIntent.putExtra("error_msg", "Data is Null")

            CallbackManager.triggerCallback("Policy_Close", ActivityData(
                15022, sendIntent))
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Passes the stored handler so that only this activity's registration is removed.
        CallbackManager.unregisterCallback("Policy_Close", policyClose)
        JoypleUtils.resetAsyncJoypleUI()
        MessageUtils.clear()
    }
}
