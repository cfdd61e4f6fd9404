/*
 * Draws the account settings: a title bar, and beneath it the sub-screen named by the last
 * ScreenState on the view model's stack. Back, from the system or the title bar, calls screenBack
 * on the model, which reshapes the stack and so changes what is drawn. Close skips the stack and
 * fires "Activity_Close" through CallbackManager with code 15012 and no data. The delete and
 * linker sub-screens are drawn here, and each passes its taps, with the current activity, to the
 * model's withdraw, linkAuth or unLinkAuth.
 */
package com.galvano.platform.account.ui.compose.accountsetting

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.galvano.platform.account.ui.compose.MainTitle
import com.galvano.platform.account.ui.compose.TitleType
import com.galvano.platform.account.ui.compose.accountsetting.subscreen.AccountEmailJoinScreen
import com.galvano.platform.account.ui.compose.accountsetting.subscreen.AccountEmailPwChangeScreen
import com.galvano.platform.account.ui.compose.accountsetting.subscreen.AccountSettingScreen
import com.galvano.platform.account.ui.compose.accountsetting.subscreen.EmailChangeData
import com.galvano.platform.account.ui.compose.accountsetting.subscreen.EmailChangeState
import com.galvano.platform.account.ui.compose.components.CustomButton
import com.galvano.platform.account.ui.compose.theme.LocalAppColors
import com.galvano.platform.account.ui.compose.theme.LocalAppDimensions
import com.galvano.platform.account.ui.compose.theme.LocalAppTypography
import com.galvano.platform.account.ui.compose.utils.ActivityData
import com.galvano.platform.account.ui.compose.utils.CallbackManager
import com.galvano.platform.account.ui.compose.utils.getActivitySafely
import com.galvano.platform.common.database.LanguageDataAdapter

/** The account settings: the title bar over the screen on top of the view model's stack. */
@Composable
fun AccountMainScreen(modifier: Modifier = Modifier, model: AccountViewModel = viewModel()) {
    // Catches system back so it goes to the model instead of closing the activity. It stays
    // enabled on every screen, the Main one included, and screenBack decides what happens there.
    BackHandler { model.screenBack() }
    val colors = LocalAppColors.current
    val dimensions = LocalAppDimensions.current
    // collectAsState redraws this screen whenever the model's title, back flag or stack changes.
    val title by model.titleText.collectAsState()
    val enableBack by model.enableBack.collectAsState()
    val screenStack by model.screenStack.collectAsState()
    Column(modifier = modifier.background(colors.account.background).width(dimensions.directional.mainWidthSize)) {
        MainTitle(
            title = title,
            titleType = if (enableBack) TitleType.Back else TitleType.None,
            background = colors.title.settingBackground,
            onBackClick = { model.screenBack() },
            onCloseClick = { CallbackManager.triggerCallback("Activity_Close", ActivityData(15012, null)) },
        )
        // last() throws on an empty list, so the stack must always hold at least one screen. The
        // two password-change states carry the email, and the second also carries the password
        // checked in the first step.
        when (val screen = screenStack.last()) {
            ScreenState.Main -> AccountSettingScreen(model = model)
            ScreenState.EmailJoin -> AccountEmailJoinScreen(viewModel = model)
            is ScreenState.EmailPwChange1 -> AccountEmailPwChangeScreen(viewModel = model, emailData = EmailChangeData(EmailChangeState.CheckPw, screen.email))
            is ScreenState.EmailPwChange2 -> AccountEmailPwChangeScreen(viewModel = model, emailData = EmailChangeData(EmailChangeState.ChangePW, screen.email, screen.prePassword))
            ScreenState.Delete -> DeleteScreen(model)
            ScreenState.Linker -> LinkerScreen(model)
        }
    }
}

/** Deleting the account: the grace period is told in the confirmation the view model shows. */
@Composable
private fun DeleteScreen(model: AccountViewModel) {
    // The activity is read during composition and captured by the click lambda below.
    val activity = getActivitySafely()
    val strings = LanguageDataAdapter.GetInstance()
    val typography = LocalAppTypography.current
    Column(modifier = Modifier.padding(16.dp)) {
        Text(text = strings.getString("auth_withdrawal_guide", "Deleting the account removes its game data."), style = typography.accountContent)
        // A tap calls withdraw at once; no confirmation is drawn by this screen.
        CustomButton(modifier = Modifier.fillMaxWidth().padding(top = 16.dp), text = strings.getString("ui_withdraw_withdraw_top_title", "Delete account"),
            color = LocalAppColors.current.account.bottomBtnBackground, textStyle = typography.accountSubBottomBtn) { model.withdraw(activity) }
    }
}

/** Each login service the game offers, with link or unlink. */
@Composable
private fun LinkerScreen(model: AccountViewModel) {
    val activity = getActivitySafely()
    val strings = LanguageDataAdapter.GetInstance()
    val typography = LocalAppTypography.current
    // The list is collected as state, so the rows redraw when the model updates link status.
    val services by model.linkSettingDataList.collectAsState()
    Column(modifier = Modifier.padding(16.dp)) {
        services.forEach { service ->
            Row(modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp)) {
                Text(text = service.text, style = typography.linkContent, modifier = Modifier.weight(1f))
                // isLinked decides which single action the row offers, so a row never shows both
                // Link and Unlink.
                if (service.isLinked()) {
                    // The whole service entry is handed to the model, not just its name.
                    Text(text = strings.getString("auth_account_unlink", "Unlink"), style = typography.accountLinkBtn, modifier = Modifier.clickable { model.unLinkAuth(activity, service) })
                } else {
                    Text(text = strings.getString("auth_account_link", "Link"), style = typography.accountLinkBtn, modifier = Modifier.clickable { model.linkAuth(activity, service) })
                }
            }
        }
    }
}
