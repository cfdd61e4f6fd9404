/*
 * Holds the login screen's state as flows: the title, whether back is shown, and a stack of pages
 * whose last entry is the visible one. Pushing and popping go through show, which keeps the back
 * flag in step with the stack depth. Title and back changes also arrive from other screens through
 * CallbackManager. Every outcome leaves through the "Activity_Close" callback with a result code,
 * and back on the email page is first offered to the shared EmailViewModel.
 */
package com.galvano.platform.account.ui.compose.login

import android.app.Activity
import android.content.Intent
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.galvano.platform.account.JoypleAuthService
import com.galvano.platform.account.JoypleDisplayType
import com.galvano.platform.account.ui.compose.login.email.EmailViewModel
import com.galvano.platform.account.ui.compose.model.AuthData
import com.galvano.platform.account.ui.compose.utils.ActivityData
import com.galvano.platform.account.ui.compose.utils.CallbackManager
import com.galvano.platform.common.JoypleGameInfoManager
import com.galvano.platform.common.core.AuthType
import com.galvano.platform.common.core.JoypleResult
import com.galvano.platform.common.database.LanguageDataAdapter
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** The login screen's pages: the login buttons, the email screens and the Facebook notice. */
sealed class LoginScreen {
    object Main : LoginScreen()
    object EmailLogin : LoginScreen()
    object FacebookLogin : LoginScreen()
}

/**
 * Drives the login screen: the buttons the game configured (JoypleAuthInfo.ui), the page stack and
 * the title. A login closes the screen with 15010, or 15021 after Facebook (the caller checks the
 * Facebook restriction); a failure or close gives 15012 with the error in the extras.
 */
class LoginViewModel(private val emailViewModel: EmailViewModel) : ViewModel() {
    private val _titleText = MutableStateFlow(LanguageDataAdapter.GetInstance().getString("ui_login_title", "사용자 로그인"))
    val titleText: StateFlow<String> get() = _titleText
    private val _enableBack = MutableStateFlow(false)
    val enableBack: StateFlow<Boolean> get() = _enableBack
    /**
     * Starts with Main, and screenBack closes the screen on Main instead of popping it, so the
     * stack is not emptied by back.
     */
    private val _screenStack = MutableStateFlow<List<LoginScreen>>(listOf(LoginScreen.Main))
    val screenStack: StateFlow<List<LoginScreen>> get() = _screenStack

    init {
        CallbackManager.registerCallback("TITLE_Text") { if (it is String) _titleText.value = it }
        // The password-found page has no way back, only close.
        CallbackManager.registerCallback("Hide_Back") { _enableBack.value = false }
    }

    override fun onCleared() {
        super.onCleared()
        CallbackManager.unregisterCallback("TITLE_Text")
        CallbackManager.unregisterCallback("Hide_Back")
    }

    /**
     * Back is enabled exactly when a page sits under the top one: [Main, EmailLogin] enables it
     * and [Main] disables it.
     */
    private fun show(stack: List<LoginScreen>) {
        _screenStack.value = stack
        _enableBack.value = stack.size > 1
    }

    /** Back goes through the email pages first; on the buttons page it closes the screen. */
    fun screenBack() {
        when (_screenStack.value.last()) {
            LoginScreen.Main -> CallbackManager.triggerCallback("Activity_Close", ActivityData(15012, null))
            // When the email model handles back itself, EmailLogin stays on top and back is turned
            // on again, undoing any "Hide_Back". When it returns false, the page is popped.
            LoginScreen.EmailLogin -> if (!emailViewModel.screenBack()) show(_screenStack.value.dropLast(1)) else _enableBack.value = true
            else -> show(_screenStack.value.dropLast(1))
        }
    }

    /** Email and Facebook open their own page; any other service logs in at once. */
    fun login(activity: Activity?, authType: AuthType) {
        when (authType) {
            AuthType.EMAIL -> show(_screenStack.value + LoginScreen.EmailLogin)
            AuthType.FACEBOOK -> show(_screenStack.value + LoginScreen.FacebookLogin)
            else -> loginWithType(activity, authType, 15010)
        }
    }

    /**
     * This path gives 15021 rather than the 15010 that other services get on success.
     */
    fun loginWithFacebook(activity: Activity?) = loginWithType(activity, AuthType.FACEBOOK, 15021)

    private fun loginWithType(activity: Activity?, authType: AuthType, successCode: Int) {
        // A null activity returns at once: no login starts and no close is sent, so the screen
        // stays open.
        JoypleAuthService.instance.loginWithType(activity ?: return, authType) { result: JoypleResult<Void?> ->
            val close = if (result.isSuccess) ActivityData(successCode, null) else ActivityData(15012, Intent()
                .putExtra("error_code", result.errorCode).putExtra("error_msg", result.errorMessage)
                .putExtra("error_data", result.errorData?.toString() ?: ""))
            // Success carries no Intent. Failure carries one with error_code, error_msg and
            // error_data, the last as an empty string when there is no data.
            CallbackManager.triggerCallback("Activity_Close", close)
        }
    }

    /**
     * No auth info or no ui list yields an empty list, and entries keep their configured order. A
     * loginTypeCode that is not an AuthType name makes valueOf throw IllegalArgumentException.
     */
    private fun authDataOf(displayType: JoypleDisplayType) = JoypleGameInfoManager.GetInstance().joypleAuthInfo?.ui.orEmpty()
        .filter { it.displayType == displayType }.map { AuthData(AuthType.valueOf(it.loginTypeCode)) }

    fun getAuthLongDataList() = authDataOf(JoypleDisplayType.BAR)

    fun getAuthShortDataList() = authDataOf(JoypleDisplayType.ICON)

    /** The guide text fits above the buttons in portrait, and in landscape while there are fewer than four bars. */
    fun shouldDisplayLoginGuideText(isVertical: Boolean, authLongDataList: List<AuthData>, authShortDataList: List<AuthData>) =
        isVertical || authLongDataList.size < 4
}

/**
 * Always builds a LoginViewModel around the given EmailViewModel, so the login model and the email
 * pages work on one shared email model.
 */
class LoginViewModelFactory(private val emailViewModel: EmailViewModel) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = LoginViewModel(emailViewModel) as T
}
