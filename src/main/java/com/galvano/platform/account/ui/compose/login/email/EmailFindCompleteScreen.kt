/*
 * Shows the page confirming that a new password was emailed, then leads back to the email login.
 * It sets its title through the "TITLE_Text" callback and moves pages by calling changeScreen on
 * the shared EmailViewModel.
 */
package com.galvano.platform.account.ui.compose.login.email

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.galvano.platform.account.ui.compose.theme.LocalAppDimensions
import com.galvano.platform.account.ui.compose.theme.LocalAppTypography
import com.galvano.platform.account.ui.compose.utils.CallbackManager
import com.galvano.platform.common.database.LanguageDataAdapter

/** The password was sent: where to, and back to the email login. */
@Composable
fun EmailFindCompleteScreen(modifier: Modifier = Modifier, model: EmailViewModel, email: String) {
    val strings = LanguageDataAdapter.GetInstance()
    val typography = LocalAppTypography.current
    // Runs on every composition, so the title is sent again whenever this page recomposes.
    CallbackManager.triggerCallback("TITLE_Text", strings.getString("ui_find_password_title", "Find password"))
    Column(modifier = modifier.padding(LocalAppDimensions.current.common.email.findScreenPadding)) {
        // Each "{}" in the localized text is replaced by the email passed in.
        Text(text = strings.getString("auth_find_password_sent", "A new password was sent to {}").replace("{}", email), style = typography.emailContents)
        // Login1 is the first email page, so OK returns to the start of the email login rather
        // than to Login2.
        EmailBottomContent(btnText = strings.getString("ui_common_confirm_btn_title", "OK"), btnOnClick = { model.changeScreen(ScreenState.Login1) })
    }
}
