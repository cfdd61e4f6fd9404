/*
 * Renders a sign-up form that collects an email and a password, checks each field as the user
 * types, and submits both through AccountViewModel.linkEmail. Field text and error messages are
 * held in remembered Compose state; every edit re-runs the matching EmailUtils check and replaces
 * that field's error. linkEmail also receives applyErrorsAndFocus as its callback for error
 * results. Submission can start from the password field's Done action or from the bottom button,
 * and both go through handleSubmit. All visible strings come from LanguageDataAdapter, with
 * built-in fallback text.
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
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.lifecycle.viewmodel.compose.viewModel
import com.galvano.platform.account.ui.compose.accountsetting.AccountViewModel
import com.galvano.platform.account.ui.compose.components.CustomButton
import com.galvano.platform.account.ui.compose.components.CustomTextField
import com.galvano.platform.account.ui.compose.theme.LocalAppColors
import com.galvano.platform.account.ui.compose.theme.LocalAppDimensions
import com.galvano.platform.account.ui.compose.theme.LocalAppTypography
import com.galvano.platform.account.ui.compose.utils.CallbackManager
import com.galvano.platform.account.ui.compose.utils.EmailUtils
import com.galvano.platform.account.ui.compose.utils.getActivitySafely
import com.galvano.platform.account.ui.compose.utils.rememberDelayedFocusRequester
import com.galvano.platform.common.database.LanguageDataAdapter

@Composable
fun AccountEmailJoinScreen(
    modifier: Modifier = Modifier,
    viewModel: AccountViewModel = viewModel(),
) {
    val activity = getActivitySafely()
    val languageAdapter = LanguageDataAdapter.GetInstance()
    val typography = LocalAppTypography.current
    val dimensions = LocalAppDimensions.current
    val colors = LocalAppColors.current.account

    // This call sits directly in the composable body rather than in an effect, so it runs again on
    // every recomposition and sets the title to the localized sign-up label each time.
    CallbackManager.triggerCallback("TITLE_Text", languageAdapter.getString("etc_signup", "회원가입"))

    var email by remember { mutableStateOf("") }
    var emailErrorMessage by remember { mutableStateOf<String?>(null) }
    // Each call returns a pair: the requester to attach to a field, and a function that asks for
    // focus on that field.
    val (emailRequester, requestEmailFocus) = rememberDelayedFocusRequester()
    var password by remember { mutableStateOf("") }
    var passErrorMessage by remember { mutableStateOf<String?>(null) }
    val (passwordRequester, requestPasswordFocus) = rememberDelayedFocusRequester()

    // Shows the errors reported by the server and moves focus to the first invalid field.
    fun applyErrorsAndFocus(emailError: String?, passwordError: String?) {
        emailErrorMessage = emailError
        passErrorMessage = passwordError
        // The email error takes priority: if both fields come back with errors, focus goes to the
        // email field and the password error is still shown but not focused.
        if (emailErrorMessage != null) {
            requestEmailFocus()
            return
        }
        if (passErrorMessage != null) {
            requestPasswordFocus()
        }
    }

    // Shared by the password field's Done action and the bottom button, so both routes send the
    // same current values through the same error callback.
    fun handleSubmit() {
        viewModel.linkEmail(
            activity,
            email,
            password,
            ::applyErrorsAndFocus,
        )
    }

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Spacer(modifier = Modifier.height(dimensions.common.account.emailJoinTopPadding))

        Text(
            text = languageAdapter.getString(
                "guide_enter_email_password",
                "회원가입을 위해 이메일과 비밀번호를 입력해주세요.",
            ),
            style = typography.emailContents,
        )

        // This spacer and the one below the password field both have weight 1, so they split the
        // leftover height equally and keep the two fields centred between the guide text and the
        // button.
        Spacer(modifier = Modifier.weight(1f))

        val emailHint = languageAdapter.getString("ui_register_email_account", "이메일 계정")
        // Validation runs on every keystroke, so the error always matches the current text rather
        // than the text at the last submit.
        CustomTextField(
            label = emailHint,
            value = email,
            errorMessage = emailErrorMessage,
            onValueChange = { newValue ->
                email = newValue
                emailErrorMessage = EmailUtils.getEmailValidationError(email)
            },
            focusRequester = emailRequester,
            onFocusLost = {
                if (email.isEmpty()) {
                    // Only an empty field loses its error on blur, so tabbing past an untouched
                    // field shows nothing, while a field with invalid text keeps its message.
                    emailErrorMessage = null
                }
            },
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Email,
                imeAction = ImeAction.Next,
            ),
            onDone = {
                emailErrorMessage = EmailUtils.getEmailValidationError(email)
                if (emailErrorMessage == null) {
                    // Focus moves on only when the email passes the check; otherwise the new error
                    // is shown and focus stays on the email field.
                    requestPasswordFocus()
                }
            },
        )

        Spacer(modifier = Modifier.height(dimensions.common.component.textFieldMargin))

        val passwordHint = languageAdapter.getString("ui_register_password", "비밀번호")
        CustomTextField(
            label = passwordHint,
            isPassword = true,
            value = password,
            errorMessage = passErrorMessage,
            onValueChange = { newValue ->
                password = newValue
                passErrorMessage = EmailUtils.getPasswordValidationError(password)
            },
            focusRequester = passwordRequester,
            onFocusLost = {
                if (password.isEmpty()) {
                    // Same rule as for the email field: blurring an empty password clears its
                    // error, while a non-empty invalid password keeps its message.
                    passErrorMessage = null
                }
            },
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Password,
                imeAction = ImeAction.Done,
            ),
            onDone = {
                handleSubmit()
            },
        )

        Spacer(modifier = Modifier.weight(1f))

        val buttonText = languageAdapter.getString("btn_signup_complete", "회원가입 완료")
        // The trailing lambda is the click handler, so a tap submits exactly as the password
        // field's Done action does.
        CustomButton(
            Modifier
                .fillMaxWidth()
                .height(dimensions.common.account.bottomBtnHeight),
            buttonText,
            colors.bottomBtnBackground,
            typography.accountSubBottomBtn,
        ) {
            handleSubmit()
        }
    }
}
