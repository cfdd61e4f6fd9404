/*
 * Drives the email login, join and find-password flow. The current screen lives in a StateFlow
 * that the screen composable collects, and a main screen plus a sub-screen stack record where back
 * navigation should land. Each public action checks its input locally with EmailUtils first. On a
 * check failure it reports field errors through the caller's callback and stops. Otherwise it
 * calls Joyple.Auth asynchronously, and the result either changes the screen, closes the activity
 * through CallbackManager, or shows an error toast. A null activity makes every action return
 * without doing anything.
 */
package com.galvano.platform.account.ui.compose.login.email

import android.app.Activity
import android.content.Intent

import androidx.lifecycle.ViewModel

import com.galvano.platform.Joyple
import com.galvano.platform.account.EmailOperationType
import com.galvano.platform.account.ui.compose.utils.ActivityData
import com.galvano.platform.account.ui.compose.utils.CallbackManager
import com.galvano.platform.account.ui.compose.utils.EmailUtils
import com.galvano.platform.common.JoypleGameInfoManager
import com.galvano.platform.common.database.LanguageDataAdapter
import com.galvano.platform.common.utils.JoypleUtils
import com.galvano.platform.common.utils.MessageUtils

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow


class EmailViewModel : ViewModel() {
    // 화면 상태
    private val _currentScreenState = MutableStateFlow<ScreenState>(ScreenState.Login1)
    /**
     * This is exposed read-only, so screen changes happen only through this class.
     */
    val currentScreen: StateFlow<ScreenState> = _currentScreenState

    // 상태 스택
    private var _mainScreen: ScreenState = ScreenState.Login1
    /**
     * The stack holds Join and FindPassword states in visit order. _mainScreen is the last state
     * that was neither of these nor FindPasswordComplete, and back navigation returns to it once
     * the stack runs out.
     */
    private val _subScreenStack = mutableListOf<ScreenState>()

    /**
     * The new state is published before the history is updated. For example, Login2 then Join then
     * FindPassword leaves the main screen at Login2 and the stack as [Join, FindPassword].
     */
    fun changeScreen(screen: ScreenState) {
        _currentScreenState.value = screen

        when(screen) {
            is ScreenState.Join -> {
                pushScreen(screen)
            }
            is ScreenState.FindPassword -> {
                pushScreen(screen)
            }
            is ScreenState.FindPasswordComplete -> {
                // The stack is cleared but _mainScreen is kept, so a later screenBack from here
                // goes straight to the main screen.
                CallbackManager.triggerCallback("Hide_Back")
                _subScreenStack.clear()
            }
            else -> {
                _mainScreen = screen
                _subScreenStack.clear()
            }
        }
    }

    // 이메일 사용중인지 확인
    fun checkEmail(activity: Activity?, email: String, onFailure: (String) -> Unit) {
        // A null activity returns without calling onFailure.
        if (activity == null) return

        val emailError = EmailUtils.getEmailValidationError(email)

        if (emailError != null) {
            // A local validation error goes to the caller, and no server request is made.
            onFailure(emailError)
            return
        }

        // This is a duplicate check with an empty second argument. Success moves to JoinPassword1,
        // error code -113 moves to Login2 with the same email, and any other code shows a toast.
        Joyple.Auth.ManagementEmailAccount(activity, EmailOperationType.EMAIL_DUPLICATE, email, "") { result ->
            if(result.isSuccess) {
                changeScreen(ScreenState.JoinPassword1(email))
            } else {
                if(result.errorCode == -113) {
                    changeScreen(ScreenState.Login2(email))
                } else {
                    MessageUtils.showErrorToast(activity, result.errorCode)
                }
            }
        }
    }

    // 비밀번호 찾기
    fun findPassword(activity: Activity?, email: String, onSuccess: () -> Unit, onFailure: (String) -> Unit) {
        if (activity == null) return

        val emailError = EmailUtils.getEmailValidationError(email)
        if(emailError != null) {
            onFailure(emailError)
            return
        }

        Joyple.Auth.ManagementEmailAccount(activity, EmailOperationType.EMAIL_FIND_PASSWD, email, "") { result ->
            if(result.isSuccess) {
                onSuccess()
            } else {
                var errorMsg: String? = ""
                // Codes -115, -127 and -100 become localized messages for onFailure. Code -141
                // shows a localized toast that includes the code, and any other code shows a plain
                // error toast.
                when(result.errorCode) {
                    -115 -> {
                        errorMsg = LanguageDataAdapter.GetInstance().getString("errorui_common_invalidemail_label_title")
                    }
                    -141 -> {
                        MessageUtils.showErrorToast(activity, LanguageDataAdapter.GetInstance().getString("errorui_findpw_notcert_label_title"), result.errorCode)
                    }
                    -127 -> {
                        errorMsg = LanguageDataAdapter.GetInstance().getString("errorui_findpw_withdraw_label_title")
                    }
                    -100 -> {
                        errorMsg = LanguageDataAdapter.GetInstance().getString("errorui_findpw_notexist_label_title")
                    }
                    else -> {
                        MessageUtils.showErrorToast(activity, result.errorCode)
                    }
                }

                errorMsg?.let {
                    onFailure(it)
                }
            }
        }
    }

    // joyple 서버에 회원가입
    fun joinEmail(activity: Activity?, email: String, password: String, onFailure: (String?, String?) -> Unit) {
        if (activity == null) return

        val emailError = EmailUtils.getEmailValidationError(email)
        val passwordError = EmailUtils.getPasswordValidationError(password)

        // Both results are passed together, either of them possibly null, so email and password
        // errors can show at the same time.
        if (emailError != null || passwordError != null) {
            onFailure(emailError, passwordError)
            return
        }

        // The duplicate check runs again before an account is created. Success goes on to
        // loginWithJoin, and code -113 becomes an email-field error.
        Joyple.Auth.ManagementEmailAccount(activity, EmailOperationType.EMAIL_DUPLICATE, email, "") { result ->
            if(result.isSuccess) {
                loginWithJoin(activity, email, password)
            } else {
                if(result.errorCode == -113) {
                    onFailure(LanguageDataAdapter.GetInstance().getString("errorui_common_duplemail_label_title"), null)
                } else {
                    MessageUtils.showErrorToast(activity, result.errorCode)
                }
            }
        }
    }

    // joyple 서버에 이메일 로그인
    fun loginEmail(activity: Activity?, email: String, password: String, onFailure: (String?, String?) -> Unit) {
        if (activity == null) return

        val emailError = EmailUtils.getEmailValidationError(email)
        val passwordError = EmailUtils.getPasswordValidationError(password)

        if (emailError != null || passwordError != null) {
            onFailure(emailError, passwordError)
            return
        }

        Joyple.Auth.LoginWithEmail(activity, email, password) { result ->
            if(result.isSuccess) {
                // On success the activity closes with request value 15010 and no data.
                CallbackManager.triggerCallback("Activity_Close", ActivityData(15010, null))
            } else {
                when(result.errorCode) {
                    -127, -222, -221 -> {
                        if(!JoypleGameInfoManager.GetInstance().isEnableRevokeWithdrawalUI()) {
                            val data = Intent()
                            data.putExtra("error_code", result.errorCode)
                            data.putExtra("error_msg", result.errorMessage)
                            data.putExtra("error_data", result.errorData?.toString() ?: "")
                            CallbackManager.triggerCallback("Activity_Close", ActivityData(15012, data))
                        }

                    }
                    -101 -> {
                        // Code -101 is reported as a password-field error, with no email error.
                        onFailure(null, LanguageDataAdapter.GetInstance().getString("errorui_login_differpw_label_title"))
                    }
                    else -> {
                        MessageUtils.showErrorToast(activity, result.errorCode)
                    }
                }
            }
        }
    }

    /**
     * This is reached only from joinEmail after the duplicate check succeeds. On success it closes
     * the activity the same way as loginEmail.
     */
    private fun loginWithJoin(activity: Activity, email: String, password: String) {
        Joyple.Auth.LoginWithJoin(activity, email, password) { result ->
            if(result.isSuccess) {
                CallbackManager.triggerCallback("Activity_Close", ActivityData(15010, null))
            } else {
                MessageUtils.showErrorToast(activity, result.errorCode)
            }
        }
    }

    // 화면 스택 (회원가입, 비밀번호 찾기)
    private fun pushScreen(state: ScreenState) {
        // Any entry equal to the state is removed before the state is appended, so each state
        // appears once and moves to the top. For example, [Join, FindPassword] plus Join becomes
        // [FindPassword, Join].
        val existingIndex = _subScreenStack.indexOf(state)
        if (existingIndex != -1) {
            _subScreenStack.removeAt(existingIndex)
        }
        _subScreenStack.add(state)
    }

    fun requestHelp(activity: Activity?) {
        if(activity == null) return
        // This reset runs before the customer-service UI opens. The result callback ignores its
        // result.
        JoypleUtils.resetAsyncJoypleUI()
        Joyple.Auth.ShowCustomerServiceByUI(activity, "", "", "") { result ->

        }
    }

    /**
     * Returns false only on Login1, which leaves back handling to the caller. Every other state is
     * handled here and returns true.
     */
    fun screenBack(): Boolean {
        when(_currentScreenState.value) {
            is ScreenState.Login1 -> {
                return false
            }
            is ScreenState.Login2 -> {
                changeScreen(ScreenState.Login1)
            }
            is ScreenState.JoinPassword1 -> {
                changeScreen(ScreenState.Login1)
            }
            is ScreenState.JoinPassword2 -> {
                // The when subject is a property read, so it is not smart-cast and must be cast
                // again here.
                val screen = _currentScreenState.value as ScreenState.JoinPassword2
                changeScreen(ScreenState.JoinPassword1(screen.email))
            }
            else -> {
                // The state is set directly rather than through changeScreen, so popping does not
                // push again. For example, a main screen of Login1 with stack [Join, FindPassword]
                // goes back to Join with stack [Join], and then back to Login1 with the stack
                // cleared.
                if (_subScreenStack.size > 1) {
                    _subScreenStack.removeAt(_subScreenStack.lastIndex)
                    _currentScreenState.value = _subScreenStack.last()
                } else {
                    _currentScreenState.value = _mainScreen
                    _subScreenStack.clear()
                }
            }
        }

        return true
    }


}
