/*
 * Password step of an email login: it shows the given email, a password field with live
 * validation, a login button and a forgot-password link. The password and its error message are
 * local remembered state. Each keystroke reruns EmailUtils.getPasswordValidationError. The
 * keyboard Done action and the bottom button both call viewModel.loginEmail, whose callback writes
 * the returned error into the same state and then asks for focus on the password field again. The
 * screen title is pushed through CallbackManager on every recomposition, and the forgot-password
 * link hands the email to the view model as a FindPassword screen state.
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
import com.galvano.platform.account.ui.compose.components.EllipsisClickableText
import com.galvano.platform.account.ui.compose.theme.LocalAppDimensions
import com.galvano.platform.account.ui.compose.theme.LocalAppTypography
import com.galvano.platform.account.ui.compose.utils.CallbackManager
import com.galvano.platform.account.ui.compose.utils.EmailUtils
import com.galvano.platform.account.ui.compose.utils.getActivitySafely
import com.galvano.platform.account.ui.compose.utils.rememberDelayedFocusRequester
import com.galvano.platform.common.database.LanguageDataAdapter
import com.galvano.platform.common.utils.MessageUtils

/**
 * 이메일 로그인 패스워드 입력 화면
 */
@Composable
fun EmailLoginScreen2(modifier: Modifier = Modifier, viewModel: EmailViewModel = viewModel(), email: String){
    // remember keeps the value across recompositions only, so the typed password is gone once this
    // composable leaves the composition.
    var password by remember { mutableStateOf("") }
    // null means the field shows no error; it is set both by live validation and by the login
    // result callback.
    var errorMessage by remember { mutableStateOf<String?>(null) } // 오류 메시지 상태

    // Context 얻기
    val context = getActivitySafely()

    // 데이터 접근자
    val dataAdapter = LanguageDataAdapter.GetInstance()

    // 테마 사용
    val commonSpacing = LocalAppDimensions.current

    val appTypography = LocalAppTypography.current

    // CALLBACK 사용해서 타이틀 변경
    CallbackManager.triggerCallback(
        "TITLE_Text",
        dataAdapter.getString(
            "ui_login_login_top_title",
            "\ub85c\uadf8\uc778"
        )
    )

    // The pair is destructured: the requester is attached to the password field, and the function
    // is called after every login attempt to return focus there.
    val (passwordFocusRequester, requestPasswordFocus) = rememberDelayedFocusRequester()

    // The Column needs a bounded height from the incoming modifier, because the weighted Spacer
    // below relies on it to push the bottom content down.
    Column(modifier = modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {

        /**
         * 이메일 계정을 출력하는 클릭 가능한 텍스트 (클릭 시 이메일 토스트 표시)
         */
        EllipsisClickableText(
            text = email,
            style = appTypography.emailAccount
        ){
            // Clicking shows the full email in a toast, since the displayed text is the clickable
            // ellipsis version.
            MessageUtils.toast(context, email, true)
        }

        Text(
            text = dataAdapter
                .getString(
                    "auth_password_login_prompt",
                    "\ube44\ubc00\ubc88\ud638\ub97c \uc785\ub825\ud558\uc5ec \ub85c\uadf8\uc778\uc744 \uc644\ub8cc\ud574\uc8fc\uc138\uc694."
                ),
            style = appTypography.emailContents)

        Spacer(Modifier.height(commonSpacing.common.email.loginScreen2Padding))

        CustomTextField(
            label = dataAdapter.getString("ui_register_password", "\ube44\ubc00\ubc88\ud638"),
            isPassword = true,
            value = password,
            errorMessage = errorMessage,                                                                // 오류 메시지 전달
            onValueChange = {
                password = it
                errorMessage = EmailUtils.getPasswordValidationError(password)  // 입력 중 실시간 유효성 검사 수행
                },
            focusRequester = passwordFocusRequester,                                                    // 비밀번호 필드 포커스 요청자 전달
            onFocusLost = {
                if (password.isEmpty()) {                                                               // 포커스를 잃었을 때 비어 있다면 오류 메시지 초기화
                    // Only an empty field has its error cleared on focus loss, so a non-empty
                    // invalid password keeps its message visible.
                    errorMessage = null
                }
            },
            keyboardOptions = KeyboardOptions(                                                          // 비밀번호 필드의 키보드 옵션 설정
                keyboardType = KeyboardType.Password,                                                   // 비밀번호 입력을 위한 키보드 타입
                imeAction = ImeAction.Done                                                              // 키보드 완료버튼(Done) 표시
            ),
            onDone = {
                viewModel.loginEmail(context,email, password){success, error -> errorMessage = error
                    // The callback assigns error whatever success is, so a null error clears the
                    // message; focus is requested after every result, not only after failures.
                    requestPasswordFocus()}
            }
        )

        // weight(1f) takes all height left over in the Column, which places EmailBottomContent at
        // the bottom.
        Spacer(Modifier.weight(1f))     // 하단 버튼그룹을 하단에 배치하기위해 사용

        // The button reuses the title string key as its label.
        EmailBottomContent(
            btnText = dataAdapter.getString(
                "ui_login_login_top_title",
                "\ub85c\uadf8\uc778"
            ),
            btnOnClick = {
                viewModel.loginEmail(context,email, password){success, error -> errorMessage = error
                    // This lambda repeats the onDone login call, so a change to one usually needs
                    // the same change in the other.
                    requestPasswordFocus()}
            },
            bottomLinkText = dataAdapter
                .getString(
                    "link_forgot_password",
                    "\ube44\ubc00\ubc88\ud638\uac00 \uc0dd\uac01\ub098\uc9c0 \uc54a\uc2b5\ub2c8\uae4c?"
                ),
            bottomOnClick = {  viewModel.changeScreen(ScreenState.FindPassword(email))  } // 비밀번호 분실시 처리
        )
    }
}
