/*
 * Renders the login panel: a title bar followed by one sub-screen chosen from the top of the login
 * view model's screen stack. System back and the title's back button both pop that stack through
 * screenBack, while close hands a result to the activity through CallbackManager. The main login
 * screen reports its measured height into containerHeight. The email and Facebook screens then get
 * at least that height, so switching screens does not shrink the panel.
 */
package com.galvano.platform.account.ui.compose.login

import android.content.res.Configuration
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.lifecycle.viewmodel.compose.viewModel
import com.galvano.platform.account.ui.compose.MainTitle
import com.galvano.platform.account.ui.compose.TitleType
import com.galvano.platform.account.ui.compose.login.email.EmailScreen
import com.galvano.platform.account.ui.compose.login.email.EmailViewModel
import com.galvano.platform.account.ui.compose.login.facebook.FacebookLoginScreen
import com.galvano.platform.account.ui.compose.theme.LocalAppColors
import com.galvano.platform.account.ui.compose.theme.LocalAppDimensions
import com.galvano.platform.account.ui.compose.utils.ActivityData
import com.galvano.platform.account.ui.compose.utils.CallbackManager
import com.galvano.platform.account.ui.compose.utils.getActivitySafely
import com.galvano.platform.common.log.JoypleLogger

/**
 * With the default arguments, the login view model is built around the same EmailViewModel
 * instance that EmailScreen later receives, so both screens work on one email state.
 */
@Composable
fun LoginMainScreen(
    modifier: Modifier = Modifier,
    emailViewModel: EmailViewModel = viewModel(),
    loginViewModel: LoginViewModel = viewModel(
        factory = LoginViewModelFactory(emailViewModel)
    )
) {
    // Back is intercepted whether or not enableBack is set; screenBack decides what popping means.
    BackHandler {
        loginViewModel.screenBack()
    }

    // The activity is resolved here and passed to both login entry points below.
    val activitySafely = getActivitySafely()

    val density = LocalDensity.current

    val dimensions = LocalAppDimensions.current
    val colors = LocalAppColors.current

    val title by loginViewModel.titleText.collectAsState()

    // Holds the main screen's height in pixels. It starts at 0, so the dimension-based floor wins
    // until the first measurement arrives, and it keeps the last value after leaving the main
    // screen.
    val containerHeight  = remember { mutableIntStateOf(0) }
    val enableBack by loginViewModel.enableBack.collectAsState()

    val screenStack by loginViewModel.screenStack.collectAsState()
    // An empty stack falls back to the main screen.
    val screen = screenStack.lastOrNull() ?: LoginScreen.Main
    val isLandscape = LocalConfiguration.current.orientation == Configuration.ORIENTATION_LANDSCAPE

    // Takes the larger of the space left under the title and the measured main-screen height. For
    // example, with a floor of 300dp and 900px measured at density 2 (450dp), the result is 450dp.
    val heightInDp by remember {
        derivedStateOf {
            val maxHeightDp = dimensions.directional.mainMinHeight - dimensions.common.title.heightSize
            val containerHeightDp = with(density) { containerHeight.intValue.toDp() }

            maxOf(maxHeightDp, containerHeightDp)
        }
    }

    JoypleLogger.d("LoginScreen containerHeight: ${containerHeight.intValue}")
    JoypleLogger.d("LoginScreen heightInDp: $heightInDp")

    // Landscape fixes the panel height at mainMinHeight, while portrait only sets it as a minimum
    // so the column can grow with its content.
    val bodyModifier = when {
        isLandscape -> {
            modifier.background(
                color = colors.default.background
            ).width(
                width = dimensions.directional.mainWidthSize
            ).height(
                height = dimensions.directional.mainMinHeight
            )
        }
        else -> {
            modifier.background(
                color = colors.default.background
            ).width(
                width = dimensions.directional.mainWidthSize
            ).defaultMinSize(
                minHeight = dimensions.directional.mainMinHeight
            )
        }
    }
    Column( // 세로 배치
        modifier = bodyModifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The back icon appears only while enableBack is true; close fires the "Activity_Close"
        // callback with a result code and no intent.
        MainTitle(
            title = title,
            titleType = if (enableBack) TitleType.Back else TitleType.None,
            background = colors.title.background,
            onBackClick = {
                // 뒤로 가기 버튼 액션 등록
                loginViewModel.screenBack()
            },
            onCloseClick = {
                // 종료 버튼 액션 등록
                CallbackManager.triggerCallback(
                    key = "Activity_Close",
                    data = ActivityData(
                        resultCode = 15012,
                        intent = null
                    )
                )
            }
        )

        when (screen) {
            LoginScreen.Main -> {
                // Only this screen reports its size, so heightInDp follows the main screen's
                // latest layout.
                LoginScreen(
                    modifier = Modifier.align(alignment = Alignment.CenterHorizontally),
                    loginViewModel = loginViewModel,
                    onSizeChanged = {
                        containerHeight.intValue = it.height
                    },
                    onClick = { authType ->
                        loginViewModel.login(activitySafely, authType)
                    }
                )
            }
            LoginScreen.EmailLogin -> {
                EmailScreen(
                    modifier = Modifier.height(heightInDp).align(alignment = Alignment.CenterHorizontally),
                    model = emailViewModel
                )
            }
            // The Facebook screen only supplies the button; the login itself runs in the view
            // model with the activity resolved above.
            LoginScreen.FacebookLogin -> {
                FacebookLoginScreen(
                    modifier = Modifier.height(heightInDp).align(alignment = Alignment.CenterHorizontally),
                    onFacebookLogin = {
                        loginViewModel.loginWithFacebook(activitySafely)
                    }
                )
            }
            else -> {}
        }
    }
}
