/*
 * Renders the password-recovery step: the user types an email, which is checked on every change
 * and then sent to the view model's findPassword from either the keyboard Done action or the
 * bottom button. Both paths pass the same pair of callbacks. On success the view model switches to
 * FindPasswordComplete with the entered email. On failure the returned message appears under the
 * field and focus returns to it. The text and the error are remembered state owned by this
 * composable.
 */
package com.galvano.platform.account.ui.compose.login.email

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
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
import com.galvano.platform.account.ui.compose.components.CustomTextField
import com.galvano.platform.account.ui.compose.theme.LocalAppDimensions
import com.galvano.platform.account.ui.compose.theme.LocalAppTypography
import com.galvano.platform.account.ui.compose.utils.CallbackManager
import com.galvano.platform.account.ui.compose.utils.EmailUtils
import com.galvano.platform.account.ui.compose.utils.getActivitySafely
import com.galvano.platform.account.ui.compose.utils.rememberDelayedFocusRequester
import com.galvano.platform.common.database.LanguageDataAdapter

@Composable
fun EmailFindScreen(
    modifier: Modifier = Modifier,
    viewModel: EmailViewModel = viewModel(),
    email: String,
) {
    // Resolved on each composition and handed to findPassword and requestHelp, which run later
    // from click callbacks.
    val activity = getActivitySafely()
    val langData = LanguageDataAdapter.GetInstance()
    val dimensions = LocalAppDimensions.current
    val typography = LocalAppTypography.current

    // Called directly in the composable body rather than in an effect, so it fires again on every
    // recomposition, for example after each keystroke that changes findEmail.
    CallbackManager.triggerCallback(
        "TITLE_Text",
        langData.getString("ui_finding_password", "비밀번호 찾기")
    )

    // remember has no key, so the email parameter seeds the field only on first composition, and
    // later changes to that argument are ignored.
    val findEmail = remember { mutableStateOf(email) }
    // A null value means no error text is shown under the field.
    val findEmailError = remember { mutableStateOf<String?>(null) }
    // The second value is called after a failed lookup so the user can correct the address right
    // away.
    val (findEmailFocus, requestEmailFocus) = rememberDelayedFocusRequester()

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = langData.getString("guide_enter_email_for_temp_pw","이메일을 입력해주세요. 입력한 이메일로 임시 비밀번호가 발동됩니다."),
            style = typography.emailContents,
        )

        Spacer(modifier = Modifier.height(dimensions.common.email.findScreenPadding))

        CustomTextField(
            label = langData.getString("ui_register_email_account", "이메일 계정"),
            isPassword = false,
            value = findEmail.value,
            errorMessage = findEmailError.value,
            onValueChange = { newText ->
                findEmail.value = newText
                findEmailError.value = EmailUtils.getEmailValidationError(findEmail.value)
            },
            focusRequester = findEmailFocus,
            onFocusLost = {
                if (findEmail.value.isEmpty()) {
                    // If the user clears the field and leaves it, no error is shown. A non-empty
                    // invalid value keeps its message.
                    findEmailError.value = null
                }
            },
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Email,
                imeAction = ImeAction.Done
            ),
            onDone = {
                viewModel.findPassword(
                    activity,
                    findEmail.value,
                    {
                        // findEmail.value is read when the callback runs, so it holds the text at
                        // that moment, not at the moment of the call.
                        viewModel.changeScreen(ScreenState.FindPasswordComplete(findEmail.value))
                    },
                    { errorMessage ->
                        findEmailError.value = errorMessage
                        requestEmailFocus()
                    }
                )
            }
        )

        // Takes the leftover height so EmailBottomContent sits at the bottom, which needs the
        // Column's modifier to give it bounded height.
        Spacer(modifier = Modifier.weight(1f))

        EmailBottomContent(
            btnText = langData.getString("ui_button_title_next", "다음"),
            btnOnClick = {
                viewModel.findPassword(
                    activity,
                    findEmail.value,
                    {
                        // Same callbacks as the Done action, so any change to one path should be
                        // matched in the other.
                        viewModel.changeScreen(ScreenState.FindPasswordComplete(findEmail.value))
                    },
                    { errorMessage ->
                        findEmailError.value = errorMessage
                        requestEmailFocus()
                    }
                )
            },
            bottomLinkText = langData.getString("link_need_help", "도움이 더 필요하신가요?"),
            bottomOnClick = {
                viewModel.requestHelp(activity)
            }
        )
    }
}
