/*
 * Collects the password that finishes an email sign-up for an address already chosen, then submits
 * it. The address is shown at the top, and tapping it shows it in a toast. Below it, the password
 * field checks the password again on every keystroke. The keyboard's Done action and the sign-up
 * button both send the email and the current password to the view model's joinEmail. Its callback
 * writes the returned error into the field and then calls the focus helper's second element. The
 * bottom link switches the view model to the Login1 screen.
 */
package com.galvano.platform.account.ui.compose.login.email

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.lifecycle.viewmodel.compose.viewModel
import com.galvano.platform.account.ui.compose.components.CustomTextField
import com.galvano.platform.account.ui.compose.components.EllipsisClickableText
import com.galvano.platform.account.ui.compose.theme.LocalAppDimensions
import com.galvano.platform.account.ui.compose.theme.LocalAppTypography
import com.galvano.platform.account.ui.compose.utils.CallbackManager
import com.galvano.platform.account.ui.compose.utils.EmailUtils
import com.galvano.platform.account.ui.compose.utils.getActivitySafely
import com.galvano.platform.account.ui.compose.utils.rememberDelayedFocusRequester
import com.galvano.platform.common.database.LanguageDataAdapter
import com.galvano.platform.common.utils.MessageUtils

@Composable
internal fun EmailJoinPasswordScreen2(
    modifier: Modifier = Modifier,
    viewModel: EmailViewModel = viewModel(),
    email: String
) {
    val activity = getActivitySafely()
    val strings = LanguageDataAdapter.GetInstance()
    val dimensions = LocalAppDimensions.current
    val typography = LocalAppTypography.current

    // This runs in the composable body rather than in an effect, so the title callback fires again
    // on every recomposition.
    CallbackManager.triggerCallback("TITLE_Text", strings.getString("etc_signup", "회원가입"))

    // Both values sit in remember and are not saved across configuration changes, so a rotation
    // clears the typed password and its error.
    var password by remember { mutableStateOf("") }
    var passError by remember { mutableStateOf<String?>(null) }
    val passFocus = rememberDelayedFocusRequester()

    Column(modifier = modifier) {
        EllipsisClickableText(
            text = email,
            style = typography.emailAccount,
            onClick = {
                MessageUtils.toast(activity, email, true)
            }
        )
        Text(
            text = strings.getString("auth_password_signup_prompt", "비밀번호를 입력하여 회원가입을 완료해주세요."),
            style = typography.emailContents
        )
        Spacer(modifier = Modifier.height(dimensions.common.email.joinPasswordScreen2Padding))
        CustomTextField(
            label = strings.getString("ui_register_password", "비밀번호"),
            isPassword = true,
            value = password,
            errorMessage = passError,
            onValueChange = {
                password = it
                passError = EmailUtils.getPasswordValidationError(password)
            },
            focusRequester = passFocus.first,
            onFocusLost = {
                if (password.isEmpty()) {
                    // Leaving the field empty drops the error, so an untouched field shows none. A
                    // non-empty field keeps the error from its last keystroke.
                    passError = null
                }
            },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password, imeAction = ImeAction.Done),
            onDone = {
                viewModel.joinEmail(activity, email, password) { _, err ->
                    passError = err
                    // This runs after the error has been updated from the join result, whichever
                    // of the two submit paths started it.
                    passFocus.second()
                }
            }
        )
        // Weight takes up the Column's remaining height, which pushes the bottom button and link
        // to the bottom of the screen.
        Spacer(modifier = Modifier.weight(1f))
        EmailBottomContent(btnText = strings.getString("btn_signup", "가입하기"), btnOnClick = {
            viewModel.joinEmail(activity, email, password) { _, err ->
                passError = err
                passFocus.second()
            }
        }, bottomLinkText = strings.getString("auth_use_different_email_prompt", "다른 이메일을 사용하시겠습니까?"), bottomOnClick = {
            viewModel.changeScreen(ScreenState.Login1)
        })
    }
}
