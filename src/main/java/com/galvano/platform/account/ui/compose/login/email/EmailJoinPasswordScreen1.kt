/*
 * Renders the sign-up prompt for an email that has no account: it shows the entered address, a
 * not-found message, a help link and bottom actions. Every user action goes through the shared
 * EmailViewModel. changeScreen either continues to password registration with the same email or
 * returns to the first login step, and requestHelp handles the help link.
 */
package com.galvano.platform.account.ui.compose.login.email

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.compose.viewModel

import com.galvano.platform.account.ui.compose.components.EllipsisClickableText
import com.galvano.platform.account.ui.compose.components.StyledUnderlinedText
import com.galvano.platform.account.ui.compose.theme.LocalAppDimensions
import com.galvano.platform.account.ui.compose.theme.LocalAppTypography
import com.galvano.platform.account.ui.compose.utils.CallbackManager
import com.galvano.platform.account.ui.compose.utils.getActivitySafely
import com.galvano.platform.common.database.LanguageDataAdapter
import com.galvano.platform.common.utils.MessageUtils

@Composable
fun EmailJoinPasswordScreen1(
    modifier: Modifier = Modifier,
    model: EmailViewModel = viewModel(),
    email: String
) {
    // The activity is captured once and shared by both the email toast and the help request.
    val activity = getActivitySafely()
    // Each visible text is looked up by key, with a Korean literal passed alongside it.
    val lang = LanguageDataAdapter.GetInstance()
    val dimens = LocalAppDimensions.current
    val typography = LocalAppTypography.current

    // This call sits directly in the composable body rather than in an effect, so it runs again on
    // every recomposition and not just once per screen entry.
    CallbackManager.triggerCallback("TITLE_Text",
        lang.getString("ui_login_login_top_title", "로그인") + " / " +
                lang.getString("etc_signup", "회원가입"))

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start) {
        // Email Section
        EllipsisClickableText(
            text = email,
            style = typography.emailAccount,
            onClick = {
                // Show toast with the email address
                MessageUtils.toast(activity, email, true)
            }
        )

        // Error Message Section
        val errorMessage = lang.getString(
            "auth_account_not_found_error",
            "계정을 찾을 수 없습니다. 이메일을 다시 확인하거나 회원가입을 해주세요.")
        // The error text is fixed here and does not depend on any model state.
        Text(
            text = errorMessage,
            style = typography.emailContents
        )

        // Space before help section
        Spacer(modifier = Modifier.height(dimens.common.email.joinPasswordScreen1Padding))

        // Help Section
        val hintText: String = lang.getString("link_need_help", "도움이 더 필요하신가요?")
        val actionText: String = lang.getString("link_help", "문의하기")

        // Tapping the action part passes the captured activity to requestHelp; the hint part is
        // only styling.
        StyledUnderlinedText(
            hintText = hintText,
            hintStyle = typography.emailSubContents,
            actionText = actionText,
            actionStyle = typography.emailLinkContents,
            onClickAction = {
                // Trigger the help request
                model.requestHelp(activity)
            }
        )

        // Spacer to push bottom content to the bottom
        Spacer(modifier = Modifier.weight(1f))

        // Bottom Content (Button + Clickable Text)
        val buttonText = lang.getString("btn_register_password_signup", "비밀번호 등록하고 회원가입")
        val bottomTextContent = lang.getString(
            "auth_use_different_email_prompt",
            "다른 이메일을 사용하시겠습니까?")
        // The primary button wraps the same email into JoinPassword2 so the next step keeps the
        // address. The bottom link goes to Login1 without it. The weighted Spacer above only
        // pushes this block down if the caller's modifier gives the Column a bounded height.
        EmailBottomContent(
            btnText = buttonText,
            btnOnClick = {
                // Continue to password registration with the entered email
                model.changeScreen(ScreenState.JoinPassword2(email))
            },
            bottomLinkText = bottomTextContent,
            bottomOnClick = {
                model.changeScreen(ScreenState.Login1)
            }
        )
    }
}
