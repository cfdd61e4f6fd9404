/*
 * Shows one email-account sub-screen at a time, chosen by the view model's current screen state.
 * Every sub-screen gets the same fixed-size, padded content modifier and the shared view model, so
 * it can call back into the view model to move the flow on. States that carry an email pass that
 * email on to their screen.
 */
package com.galvano.platform.account.ui.compose.login.email

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.compose.viewModel

import com.galvano.platform.account.ui.compose.theme.LocalAppDimensions

@Composable
fun EmailScreen(modifier: Modifier = Modifier, model: EmailViewModel = viewModel()) {
    val dimensions = LocalAppDimensions.current
    // The content height is the directional minimum height less the common title height. For
    // example, a 400 minimum and a 56 title give content 344 high.
    val minHeight = dimensions.directional.mainMinHeight - dimensions.common.title.heightSize
    val contentModifier = Modifier
        .size(
            width = dimensions.common.email.contentWidthSize,
            height = minHeight
        )
        .padding(dimensions.common.email.contentPadding)

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Collecting here subscribes the composition, so each changeScreen call in the view model
        // recomposes this Column with the new state.
        val screen = model.currentScreen.collectAsState().value
        // Any state not matched below renders nothing.
        when (screen) {
            is ScreenState.Login1 -> EmailLoginScreen1(
                contentModifier,
                model
            )

            is ScreenState.Login2 -> EmailLoginScreen2(
                contentModifier,
                model,
                screen.email
            )

            is ScreenState.JoinPassword1 -> EmailJoinPasswordScreen1(
                contentModifier,
                model,
                screen.email
            )

            is ScreenState.JoinPassword2 -> EmailJoinPasswordScreen2(
                contentModifier,
                model,
                screen.email
            )

            is ScreenState.Join -> EmailJoinScreen(contentModifier, model)
            is ScreenState.FindPassword -> EmailFindScreen(
                contentModifier,
                model,
                screen.email
            )

            is ScreenState.FindPasswordComplete -> EmailFindCompleteScreen(
                contentModifier,
                model,
                screen.email
            )

            else -> {}
        }
    }
}
