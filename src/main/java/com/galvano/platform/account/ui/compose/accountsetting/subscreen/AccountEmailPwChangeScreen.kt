/*
 * Shows a password entry screen for an email account, used either to check the current password or
 * to set a new one, depending on emailData.state. The entered text and its error message live in
 * two remembered states. Each keystroke updates the text and recomputes the error through
 * EmailUtils. Both the keyboard Done action and the bottom button call
 * viewModel.requestChangePassword with the same arguments. The callback's value becomes the shown
 * error, and focus returns to the field.
 */
package com.galvano.platform.account.ui.compose.accountsetting.subscreen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.lifecycle.viewmodel.compose.viewModel

import com.galvano.platform.account.ui.compose.accountsetting.AccountViewModel
import com.galvano.platform.account.ui.compose.components.CustomButton
import com.galvano.platform.account.ui.compose.components.CustomTextField
import com.galvano.platform.account.ui.compose.components.EllipsisClickableText
import com.galvano.platform.account.ui.compose.theme.LocalAppColors
import com.galvano.platform.account.ui.compose.theme.LocalAppDimensions
import com.galvano.platform.account.ui.compose.theme.LocalAppTypography
import com.galvano.platform.account.ui.compose.utils.CallbackManager
import com.galvano.platform.account.ui.compose.utils.EmailUtils
import com.galvano.platform.account.ui.compose.utils.getActivitySafely
import com.galvano.platform.account.ui.compose.utils.rememberDelayedFocusRequester
import com.galvano.platform.common.database.LanguageDataAdapter
import com.galvano.platform.common.utils.MessageUtils

@Composable
fun AccountEmailPwChangeScreen(
    modifier: Modifier = Modifier,
    viewModel: AccountViewModel = viewModel(),
    emailData: EmailChangeData
) {
    val activity  = getActivitySafely()
    val adapter   = LanguageDataAdapter.GetInstance()
    val dimensions = LocalAppDimensions.current
    val typography = LocalAppTypography.current
    val colors    = LocalAppColors.current.account

    // This call sits directly in the composable body rather than in an effect, so it runs again on
    // every recomposition of this screen.
    CallbackManager.triggerCallback("TITLE_Text", adapter.getString("ui_email_change_password", "비밀번호 변경"))

    val passwordState = remember { mutableStateOf("") }
    val passErrorMessageState = remember { mutableStateOf<String?>(null) }
    // The requester is attached to the text field below, and requestPasswordFocus is called after
    // a request reports back, moving the cursor back into the field.
    val (requester, requestPasswordFocus) = rememberDelayedFocusRequester()

    // Only the CheckPw state gets the current-password texts; any other state falls through to the
    // new-password texts. For example, CheckPw shows a "다음" button, while any other state shows
    // "완료".
    val (editTitle, btnText, subContent) = if (emailData.state == EmailChangeState.CheckPw) {
        Triple(
            adapter.getString("ui_register_password", "비밀번호"),
            adapter.getString("ui_button_title_next", "다음"),
            adapter.getString("auth_account_password_prompt", "계정의 비밀번호를 입력해주세요.")
        )
    } else {
        Triple(
            adapter.getString("ui_email_new_password", "새 비밀번호"),
            adapter.getString("ui_completed", "완료"),
            adapter.getString("auth_new_password_prompt", "계정에 사용할 새 비밀번호를 입력해주세요.")
        )
    }

    Column(
        modifier             = modifier,
        verticalArrangement  = Arrangement.Top,
        horizontalAlignment  = Alignment.Start
    ) {
        Spacer(modifier = Modifier.height(dimensions.common.account.emailJoinTopPadding))
        // Tapping the address shows the full email in a toast.
        EllipsisClickableText(
            text        = emailData.email,
            style       = typography.emailAccount,
            onClick = {
                MessageUtils.toast(activity, emailData.email, true)
            }
        )
        Text(text = subContent, style = typography.emailContents)
        Spacer(modifier = Modifier.height(dimensions.common.account.emailJoinSubPadding))

        // Reading .value here makes this Column recompose whenever the text or the error changes.
        val password       = passwordState.value
        val passErrorMessage = passErrorMessageState.value

        val keyboardOptions = KeyboardOptions(
            keyboardType = KeyboardType.Password,
            imeAction    = ImeAction.Done
        )

        CustomTextField(
            label          = editTitle,
            maxCount      = true,
            value         = password,
            errorMessage  = passErrorMessage,
            onValueChange = { newValue ->
                passwordState.value = newValue
                passErrorMessageState.value = EmailUtils.getPasswordValidationError(passwordState.value)
            },
            focusRequester = requester,
            onFocusLost = {
                if (passwordState.value.isEmpty()) {
                    // The error is cleared only when the field is left empty, so leaving a blank
                    // field shows no error. A non-empty value keeps its error.
                    passErrorMessageState.value = null
                }
            },
            keyboardOptions = keyboardOptions,
            onDone = {
                viewModel.requestChangePassword(activity, emailData, passwordState.value) {
                    // Whatever value the view model passes back replaces the current error text.
                    passErrorMessageState.value = it
                    requestPasswordFocus()
                }
            }
        )

        // This spacer takes all leftover height, which keeps the button at the bottom of the
        // Column.
        Spacer(modifier = Modifier.weight(1f))
        CustomButton(
            modifier  = Modifier
                .fillMaxWidth()
                .height(dimensions.common.account.bottomBtnHeight),
            text           = btnText,
            color     = colors.bottomBtnBackground,
            textStyle     = typography.accountSubBottomBtn,
            onClick        = {
                viewModel.requestChangePassword(activity, emailData, passwordState.value) {
                    passErrorMessageState.value = it
                    requestPasswordFocus()
                }
            }
        )
    }
}
