/*
 * Shows the email entry step of login/sign-up, with all labels taken from LanguageDataAdapter and
 * a Korean fallback for each key. The field starts with the saved login email and is validated on
 * every keystroke. Both the keyboard Done action and the bottom button pass the email to
 * model.checkEmail with a callback. When that callback receives a message, the screen shows it
 * under the field and puts focus back there. The bottom link asks the model to switch to the Join
 * screen.
 */
package com.galvano.platform.account.ui.compose.login.email

import androidx.compose.foundation.layout.Arrangement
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
import com.galvano.platform.common.core.JoypleSharedPreferenceManager
import com.galvano.platform.common.database.LanguageDataAdapter

/**
 * The model defaults to the viewModel() instance scoped to the current owner, so screens under the
 * same owner share one EmailViewModel.
 */
@Composable
fun EmailLoginScreen1(
	modifier: Modifier = Modifier,
	model: EmailViewModel = viewModel()
) {
	// 1. Context 및 기본 데이터 준비
	val context = getActivitySafely()
	val languageAdapter = LanguageDataAdapter.GetInstance()
	val commonDimens = LocalAppDimensions.current.common
	val typography = LocalAppTypography.current

	// 2. 초기 상태 값 처리
	val title = "${languageAdapter.getString("ui_login_login_top_title", "로그인")} / ${languageAdapter.getString("etc_signup", "회원가입")}"
	// This is not wrapped in an effect, so the title is sent again on every recomposition, such as
	// each keystroke.
	CallbackManager.triggerCallback("TITLE_Text", title)
	// remember reads the saved email only on first composition; later edits stay local and are not
	// written back here.
	var email by remember { mutableStateOf(JoypleSharedPreferenceManager.getLoginEmail(context)) }
	// A null value means no error is shown; onFocusLost resets it to null when the field is empty.
	var errorMessage by remember { mutableStateOf<String?>(null) }
	val (emailFocusRequester, requestEmailFocus) = rememberDelayedFocusRequester()

	// 3. UI
	Column(
		modifier = modifier,
		verticalArrangement = Arrangement.Top,
		horizontalAlignment = Alignment.Start,
	) {
		// Prompt text
		Text(
			text = languageAdapter.getString("auth_email_login_signup_prompt", "로그인 또는 회원가입을 원하는 이메일을 입력해주세요."),
			style = typography.emailContents
		)

		// The spacing comes from the theme's dimension set rather than a literal value.
		Spacer(Modifier.height(commonDimens.email.loginScreen1Padding))

		// Email input
		CustomTextField(
			label = languageAdapter.getString("ui_register_email_account","이메일 계정"),
			isLast = false,
			value = email,
			errorMessage = errorMessage,
			onValueChange = { input ->
				email = input
				errorMessage = EmailUtils.getEmailValidationError(email)
			},
			focusRequester = emailFocusRequester,
			onFocusLost = { if (email.isEmpty()) errorMessage = null },
			keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email, imeAction = ImeAction.Done),
			onDone = {
				model.checkEmail(
					context,
					email
				) { msg ->
					errorMessage = msg
					// Refocusing lets the user correct the email right after the message appears.
					requestEmailFocus()
				}
			}
		)

		// White Space
		Spacer(Modifier.weight(1f))

		// Bottom content
		EmailBottomContent(
			btnText = languageAdapter.getString("ui_login_login_top_title", "로그인"),
			btnOnClick = {
				model.checkEmail(
					context,
					email
				) { msg ->
					errorMessage = msg
					// This follows the same checkEmail path as onDone, so the button and the
					// keyboard Done action behave the same.
					requestEmailFocus()
				}
			},
			bottomLinkText = languageAdapter.getString("auth_no_account_prompt", "계정이 없으십니까?"),
			bottomOnClick = {
				// Change to Sign-Up screen
				model.changeScreen(ScreenState.Join)
			}
		)
	}
}
