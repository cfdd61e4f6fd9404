/*
 * Builds an email sign-up form with an email field, a password field and a bottom area with a
 * submit button and a link back to login. Field values and their error messages are held in
 * remembered local state, and each edit re-runs the matching EmailUtils check, so errors update
 * while typing. Submitting, either by the password field's Done action or the button, passes both
 * values to EmailViewModel.joinEmail. Its callback returns one error per field, and focus then
 * moves to the first field that failed. The link switches the view model to ScreenState.Login1.
 */
package com.galvano.platform.account.ui.compose.login.email

import android.app.Activity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.text.KeyboardOptions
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
import com.galvano.platform.account.ui.compose.components.CustomTextField
import com.galvano.platform.account.ui.compose.theme.dimensions.AppDimensions
import com.galvano.platform.account.ui.compose.theme.LocalAppDimensions
import com.galvano.platform.account.ui.compose.utils.CallbackManager
import com.galvano.platform.account.ui.compose.utils.EmailUtils
import com.galvano.platform.account.ui.compose.utils.getActivitySafely
import com.galvano.platform.account.ui.compose.utils.rememberDelayedFocusRequester
import com.galvano.platform.common.database.LanguageDataAdapter

// region Main Content
@Composable
fun EmailJoinScreen(
    modifier: Modifier = Modifier,
    model: EmailViewModel = viewModel()
) {
    // 1. 기본 변수 선언
    val activity: Activity? = getActivitySafely()
    val lan: LanguageDataAdapter = LanguageDataAdapter.GetInstance()
    val dims: AppDimensions = LocalAppDimensions.current
    // This runs in the composable body, so the title callback fires on every recomposition, not
    // only once; the second argument is the fallback text used by getString.
    CallbackManager.triggerCallback("TITLE_Text", lan.getString("etc_signup", "회원가입"))
    
    // 2. 상태 변수 선언
    var emailValue: String by remember { mutableStateOf<String>("") }
    // Null means no error is shown under the field.
    var emailErrorMessage: String? by remember { mutableStateOf<String?>(null) }
    // The returned pair's first item is handed to the text field, and its second item is called as
    // a function to move focus there.
    val emailFocusRequester = rememberDelayedFocusRequester()

    var passwordValue: String by remember { mutableStateOf<String>("") }
    var passwordErrorMessage: String? by remember { mutableStateOf<String?>(null) }
    val passwordFocusRequester = rememberDelayedFocusRequester()

    // 3. 메인 레이아웃
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // 3-1. 이메일
        CustomTextField(
            label = lan.getString("ui_register_email_account", "이메일 계정"),
            value = emailValue,
            errorMessage = emailErrorMessage,
            onValueChange = {
                emailValue = it
                emailErrorMessage = EmailUtils.getEmailValidationError(emailValue)
            },
            focusRequester = emailFocusRequester.first,
            onFocusLost = {
                if (emailValue.isEmpty()) {
                    // Blanking the field and leaving it hides the error, while a non-empty value
                    // keeps its last validation result.
                    emailErrorMessage = null
                }
            },
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Email,
                imeAction = ImeAction.Next
            ),
            onDone = {
                emailErrorMessage = EmailUtils.getEmailValidationError(emailValue)
                if (emailErrorMessage == null) {
                    // Next advances to the password field only when the email passes validation;
                    // otherwise focus stays on the email field with its error shown.
                    passwordFocusRequester.second()
                }
            }
        )
        // Vertical gap taken from the theme dimensions instead of a fixed size.
        Spacer(Modifier.height(dims.common.component.textFieldMargin))

        // 3-2. 비밀번호
        CustomTextField(
            label = lan.getString("ui_register_password", "비밀번호"),
            isPassword = true,
            value = passwordValue,
            errorMessage = passwordErrorMessage,
            onValueChange = {
                passwordValue = it
                passwordErrorMessage = EmailUtils.getPasswordValidationError(passwordValue)
            },
            focusRequester = passwordFocusRequester.first,
            onFocusLost = {
                if (passwordValue.isEmpty()) {
                    // Same rule as the email field: an empty password shows no error once focus
                    // leaves.
                    passwordErrorMessage = null
                }
            },
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Password,
                imeAction = ImeAction.Done
            ),
            onDone = {
                model.joinEmail(activity, emailValue, passwordValue) {emailError, passwordError ->
                    emailErrorMessage = emailError
                    // Both messages are overwritten by the callback's results, so a null from the
                    // model also clears an error left from an earlier attempt.
                    passwordErrorMessage = passwordError

                    // Email is checked first, so when both fields fail, focus goes to the email
                    // field.
                    if (emailErrorMessage != null) {
                        emailFocusRequester.second()
                    } else if (passwordErrorMessage != null) {
                        passwordFocusRequester.second()
                    }
                }
            }
        )

        // 3-3. 버튼 영역
        Spacer(Modifier.weight(1f))
        // The weighted spacer above pushes this block to the bottom of the Column; its button
        // repeats the password Done logic, so the two handlers must be changed together.
        EmailBottomContent(
            btnText = lan.getString("btn_signup_complete", "회원가입 완료"),
            btnOnClick = {
                model.joinEmail(activity, emailValue, passwordValue) {emailError, passwordError ->
                    emailErrorMessage = emailError
                    passwordErrorMessage = passwordError

                    if (emailErrorMessage != null) {
                        emailFocusRequester.second()
                    } else if (passwordErrorMessage != null) {
                        // When neither field reports an error, focus is left unchanged.
                        passwordFocusRequester.second()
                    }
                }
            },
            bottomLinkText = lan.getString("auth_already_have_account_prompt", "이미 계정이 있으신가요?"),
            bottomOnClick = {
                model.changeScreen(ScreenState.Login1)
            }
        )
    }
}
// endregion
