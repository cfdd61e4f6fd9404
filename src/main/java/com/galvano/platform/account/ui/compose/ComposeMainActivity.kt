/*
 * Hosts the account UI in a full-screen Compose activity. onCreate takes the theme from the game
 * auth info and the screen type from the intent extras, then registers a close callback. It then
 * draws either the login screen or the account screen over a translucent backdrop. The
 * "Activity_Close" callback sets the activity result and finishes when it receives ActivityData.
 * onDestroy unregisters that same stored lambda and clears shared UI, message and loading state.
 */
package com.galvano.platform.account.ui.compose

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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalFocusManager
import androidx.core.view.WindowCompat
import com.galvano.platform.account.JoypleThemeType
import com.galvano.platform.account.JoypleUIType
import com.galvano.platform.account.ui.compose.accountsetting.AccountMainScreen
import com.galvano.platform.account.ui.compose.login.LoginMainScreen
import com.galvano.platform.account.ui.compose.theme.JoypleTheme
import com.galvano.platform.account.ui.compose.utils.ActivityData
import com.galvano.platform.account.ui.compose.utils.CallbackManager
import com.galvano.platform.account.ui.compose.utils.customImePadding
import com.galvano.platform.common.JoypleGameInfoManager
import com.galvano.platform.common.JoypleLoadingManager
import com.galvano.platform.common.log.JoypleLogger
import com.galvano.platform.common.utils.JoypleUtils
import com.galvano.platform.common.utils.MessageUtils

class ComposeMainActivity : ComponentActivity() {
    /**
     * Starts as a no-op. onCreate replaces it with the lambda returned by registerCallback, and
     * onDestroy needs that exact lambda to unregister it.
     */
    private var activityClose: (Any?) -> Unit = {}

    private fun setupFullScreenWindow(activity: Activity) {
        val window = activity.window

        // Lets the content lay out edge to edge beneath the system bars instead of being inset by
        // them.
        WindowCompat.setDecorFitsSystemWindows(window, false)

        // On API 30 and up the insets controller hides the bars, and a swipe shows them only
        // briefly. Older versions use the deprecated visibility flags instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val controller = window.insetsController
            controller?.hide(WindowInsets.Type.systemBars())
            controller?.systemBarsBehavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        }
        else{
            // The sticky immersive flag makes bars revealed by a swipe hide again on their own.
            @Suppress("DEPRECATION")
            window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    or View.SYSTEM_UI_FLAG_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Login is the default screen when the intent has no extras. The theme falls back to DARK
        // when there is no auth info or it has no theme.
        var uiType = JoypleUIType.LOGIN_UI
        val authInfo = JoypleGameInfoManager.GetInstance().getJoypleAuthInfo()
        val theme = authInfo?.theme ?: JoypleThemeType.DARK

        intent.extras?.let {
            // If the key is absent, the login type's own int is used as the default.
            val uiTypeInt = it.getInt(
                "joyple_main_ui_type",
                uiType.loginUIType
            )
            uiType = JoypleUIType.Companion.valueOf(uiTypeInt)
        }

        // Only ActivityData payloads set the result and close the activity; any other data is
        // ignored.
        activityClose = CallbackManager.registerCallback("Activity_Close") { data ->
            if(data is ActivityData) {
                setResult(data.resultCode, data.intent)
                finish()
            }
        }

        setContent {
            val focusManager = LocalFocusManager.current

            JoypleTheme(theme) {


                Box (
                    Modifier
                        .fillMaxSize()
                        .background(Color(0x70000000))
                        .customImePadding(this@ComposeMainActivity)
                        .pointerInput(Unit) {
                            // 바깥 영역을 누르면 포커스 해제
                            detectTapGestures(onPress = {
                                focusManager.clearFocus()
                            })
                        },
                    contentAlignment = Alignment.TopStart,
                ) {
                    // Only LOGIN_UI shows the login screen; every other type shows the account
                    // screen.
                    when (uiType) {
                        JoypleUIType.LOGIN_UI -> {
                            LoginMainScreen(
                                Modifier
                                    .align(Alignment.Center)
                            )
                        }

                        else -> {
                            AccountMainScreen(
                                Modifier
                                    .align(Alignment.Center)
                            )
                        }
                    }
                }
            }
        }
        // Runs on every creation, so the bars are hidden again after a recreate.
        setupFullScreenWindow(this)
    }



    override fun onDestroy() {
        super.onDestroy()

        JoypleLogger.d("LoginNewActivity onDestroy")

        // Passes the stored lambda so that exactly this activity's close handler is removed.
        CallbackManager.unregisterCallback("Activity_Close", activityClose)
        JoypleUtils.resetAsyncJoypleUI()
        MessageUtils.clear()
        JoypleLoadingManager.GetInstance().clear()
    }
}
