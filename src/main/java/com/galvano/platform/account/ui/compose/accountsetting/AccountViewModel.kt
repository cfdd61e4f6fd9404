/*
 * Holds the state behind the account settings screens and runs their link, unlink, email,
 * password, policy and withdrawal actions. The UI observes StateFlows for the title text, title
 * background, navigation stack, back availability and the lists of auth entries. pushScreen and
 * screenBack edit the stack, and updateLinkInfo rebuilds the lists from JoypleGameInfoManager. SDK
 * calls report through callbacks: success usually refreshes the lists through linkSuccess or
 * updateLinkInfo, and failure shows a dialog or toast. Closing the host activity is requested by
 * triggering the shared "Activity_Close" callback with a numeric code and an optional Intent.
 */
package com.galvano.platform.account.ui.compose.accountsetting

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.ViewModel
import com.galvano.platform.Joyple
import com.galvano.platform.account.EmailOperationType
import com.galvano.platform.account.JoypleAuthService
import com.galvano.platform.account.ui.compose.model.AuthData
import com.galvano.platform.account.ui.compose.model.LinkAuthData
import com.galvano.platform.account.ui.compose.utils.ActivityData
import com.galvano.platform.account.ui.compose.utils.CallbackManager
import com.galvano.platform.account.ui.compose.utils.EmailUtils
import com.galvano.platform.account.net.Profile
import com.galvano.platform.account.ui.compose.accountsetting.subscreen.EmailChangeData
import com.galvano.platform.account.ui.compose.accountsetting.subscreen.EmailChangeState
import com.galvano.platform.common.JoypleGameInfoManager
import com.galvano.platform.common.core.AuthType
import com.galvano.platform.common.core.JoypleResult
import com.galvano.platform.common.database.LanguageDataAdapter
import com.galvano.platform.common.internal.JoypleDialog
import com.galvano.platform.common.policy.JoyplePolicyManager
import com.galvano.platform.common.policy.model.JoyplePolicy
import com.galvano.platform.common.utils.JoypleUtils
import com.galvano.platform.common.utils.MessageUtils
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.json.JSONObject

/**
 * Every flow starts in the main state: the stack holds only Main, back is disabled, and the lists
 * stay empty until init runs updateLinkInfo.
 */
class AccountViewModel : ViewModel() {

    /**
     * Starts from the localized title, with a Korean fallback when the key is missing, and is
     * replaced whenever the "TITLE_Text" callback delivers a String.
     */
    private val _titleText = MutableStateFlow(LanguageDataAdapter.GetInstance().getString("ui_account_settings_title", "계정 설정"))
    val titleText: StateFlow<String> get() = _titleText

    /**
     * Only its value is reassigned; pushScreen derives it from the pushed screen, and
     * clearAllExceptMain resets it to Main.
     */
    private var _accountTitleBgType = MutableStateFlow(AccountTitleBgType.Main)
    val accountTitleBgType: StateFlow<AccountTitleBgType> get() = _accountTitleBgType

    /**
     * Entries shown on the settings screen, in the order of the auth info list.
     */
    private val _linkSettingDataList = MutableStateFlow<List<LinkAuthData>>(emptyList())
    val linkSettingDataList: StateFlow<List<LinkAuthData>> get() = _linkSettingDataList
    /**
     * Main-screen icons; when anything is linked, updateLinkInfo appends a final
     * LinkAuthData(null, null, true) entry after the real ones.
     */
    private val _linkMainIconDataList = MutableStateFlow<List<LinkAuthData>>(emptyList())
    val linkMainIconDataList: StateFlow<List<LinkAuthData>> get() = _linkMainIconDataList
    /**
     * Non-null only while the email entry is linked; that entry is then kept out of the main icon
     * list.
     */
    private val _linkedEmailData = MutableStateFlow<LinkAuthData?>(null)
    val linkedEmailData: StateFlow<LinkAuthData?> get() = _linkedEmailData

    /**
     * True when at least one non-guest entry reports isLinked() during the last rebuild.
     */
    private val _isLinkedExist = MutableStateFlow(false)
    val isLinkedExist: StateFlow<Boolean> get() = _isLinkedExist

    /**
     * The stack is never empty here: it is reset to [Main], grown by pushScreen, and screenBack
     * only drops an entry while more than one remains.
     */
    private val _screenStack = MutableStateFlow<List<ScreenState>>(listOf(ScreenState.Main))
    val screenStack = _screenStack.asStateFlow()

    /**
     * Mirrors "stack size > 1"; updateEnableBack recomputes it after every stack change, and
     * screenBack reads it to decide between popping and closing.
     */
    private val _enableBack = MutableStateFlow(false)
    val enableBack: StateFlow<Boolean> get() = _enableBack

    /**
     * True when fewer than two settings entries are linked, which covers both zero and one;
     * unLinkAuth uses it to refuse removing the last link.
     */
    private val _isOnlyLinkedAuth = MutableStateFlow(false)
    val isOnlyLinkedAuth: StateFlow<Boolean> get() = _isOnlyLinkedAuth

    /**
     * Filled by the first successful policy request in showPolicyDetail; later calls reuse it
     * without asking the server again.
     */
    var _policyInfo : JoyplePolicy? = null

    init {
        // The key is global to CallbackManager, so onCleared must unregister it; payloads that are
        // not a String are ignored.
        CallbackManager.registerCallback("TITLE_Text") {
            if (it is String) {
                _titleText.value = it
            }
        }

        // Runs synchronously during construction, so the list flows already hold data when the UI
        // first collects them.
        updateLinkInfo()
    }

    /**
     * Turns a failed link result into a UI response: -501 shows nothing, -122 and -121 go through
     * identical duplicate-account handling, and any other code shows an error toast.
     */
    private fun checkLinkError(act: Activity?, result : JoypleResult<Void>) {
        val le = LanguageDataAdapter.GetInstance()

        when(result.errorCode) {
            -501 -> {
                // no message for this code
            }
            -122 -> {
                // When the game does not handle duplicates inside this UI, the activity is closed
                // with code 15019, and the error code and message travel in a Bundle under the
                // "error" extra.
                if(JoypleGameInfoManager.GetInstance().isUIAccountLinkByDuplicate == false) {
                    val data = Intent()
                    val errorBundle = Bundle()
                    errorBundle.putInt("errorCode", result.errorCode)
                    errorBundle.putString("errorMsg", result.errorMessage)
                    data.putExtra("error", errorBundle)

                    CallbackManager.triggerCallback("Activity_Close", ActivityData(15019, data))
                } else {
                    // With duplicate handling on this UI but duplicates disabled, only an
                    // informational dialog is shown and nothing is sent to the server.
                    if(JoypleGameInfoManager.GetInstance().isEnableDuplicate == false) {
                        JoypleDialog.Builder(act)
                            .setTitle(le.getString("alert_duplication_account_head_label_title"))
                            .setMainContent(le.getString("errorui_account_connected_label_title"))
                            .create().show()
                    }else {
                        // Asks the server about the duplicate: on failure, -699 gets its own
                        // dialog and other codes get the default toast; on success only dup_type 2
                        // opens the link dialog.
                        Joyple.Auth.RequestVerifyAccount(act) { vr ->
                            if(vr.isSuccess == false) {
                                if(vr.errorCode == -699) {
                                    JoypleDialog.Builder(act)
                                        .setTitle(le.getString("alert_duplication_account_head_label_title"))
                                        .setMainContent(le.getString("facebook_sign_in_termination_already_another_link_title"))
                                        .create().show()
                                } else {
                                    MessageUtils.showErrorToastDefault(act, vr.errorCode)
                                }
                            } else {
                                // Both a missing "dup_type" key (optInt gives 0) and null content
                                // (the elvis gives 0) lead to no dialog.
                                val dupType = (vr.content as JSONObject?)?.optInt("dup_type") ?: 0
                                if(dupType == 2) {
                                    showLinkDialog(act, vr.content as JSONObject?)
                                }
                            }
                        }
                    }
                }
            }
            -121 -> {
                // Same flow as the -122 branch above, with this result's code and message placed
                // in the Bundle.
                if(JoypleGameInfoManager.GetInstance().isUIAccountLinkByDuplicate == false) {
                    val data = Intent()
                    val errorBundle = Bundle()
                    errorBundle.putInt("errorCode", result.errorCode)
                    errorBundle.putString("errorMsg", result.errorMessage)
                    data.putExtra("error", errorBundle)

                    CallbackManager.triggerCallback("Activity_Close", ActivityData(15019, data))
                } else {
                    if(JoypleGameInfoManager.GetInstance().isEnableDuplicate == false) {
                        JoypleDialog.Builder(act)
                            .setTitle(le.getString("alert_duplication_account_head_label_title"))
                            .setMainContent(le.getString("errorui_account_connected_label_title"))
                            .create().show()
                    }else {
                        Joyple.Auth.RequestVerifyAccount(act) { vr ->
                            if(vr.isSuccess == false) {
                                if(vr.errorCode == -699) {
                                    JoypleDialog.Builder(act)
                                        .setTitle(le.getString("alert_duplication_account_head_label_title"))
                                        .setMainContent(le.getString("facebook_sign_in_termination_already_another_link_title"))
                                        .create().show()
                                } else {
                                    MessageUtils.showErrorToastDefault(act, vr.errorCode)
                                }
                            } else {
                                val dupType = (vr.content as JSONObject?)?.optInt("dup_type") ?: 0
                                if(dupType == 2) {
                                    showLinkDialog(act, vr.content as JSONObject?)
                                }
                            }
                        }
                    }
                }
            }
            else -> {
                // Every code not matched above, including unexpected ones, ends here as a generic
                // error toast.
                MessageUtils.showErrorToast(act, result.errorCode)
            }
        }
    }

    /**
     * Maps unlink failures to popups: -153 shows the minimum-one-link message, -223 shows the
     * cooldown message, and other codes show a toast.
     */
    private fun handleAccountUnlinkError(
        act: Activity?,
        data: LinkAuthData,
        result: JoypleResult<Void>
    ) {
        when (result.errorCode) {
            -153 -> {
                showUnlinkErrorPopup(act, result.errorCode, data)
            }
            -223 -> {
                // optString returns an empty string for a missing key, and the elvis below covers
                // a null errorData, so the popup always receives a String.
                val availableDate = result.errorData?.optString("available_date")
                showUnlinkErrorPopup(act, result.errorCode, data, availableDate ?: "")
            }
            else -> {
                MessageUtils.showErrorToast(act, result.errorCode)
            }
        }
    }

    /**
     * The lists are rebuilt and success runs only after the profile request succeeds; on failure
     * both are skipped and only a toast appears.
     */
    private fun linkSuccess(act: Activity?, success: () -> Unit = {}) {
        Joyple.User.RequestProfile(act) { r ->
            if (r.isSuccess) {
                updateLinkInfo()
                success()
            } else {
                MessageUtils.showErrorToast(act, r.errorCode)
            }
        }
    }

    /**
     * Confirming this dialog hands the verify response back to the activity's caller; no negative
     * button is set.
     */
    private fun showLinkDialog(act: Activity?, content: JSONObject?){
        val le = LanguageDataAdapter.GetInstance()
        // trimIndent strips the shared leading indent, so the three localized lines appear
        // flush-left, one per line.
        val contentStr =
        """
            ${le.getString("alert_duplication_account_guide_label_text")}
            ${le.getString("alert_duplication_account_select_label_text")}
            ${le.getString("alert_duplication_account_small_guide_label_text")}
            """.trimIndent()

        JoypleDialog.Builder(act)
            .setTitle(le.getString("alert_duplication_account_head_label_title"))
            .setMainContent(contentStr)
            .setPositiveButton(null) { _, _ ->
                Intent().apply {
                    // The JSON is passed as a string, or as an empty string when the response had
                    // no content, before closing with code 15009.
                    putExtra("data", content?.toString() ?: "")
                    CallbackManager.triggerCallback("Activity_Close", ActivityData(15009, this))
                }
            }
            .create().show()
    }

    /**
     * Builds the content for the two unlink refusals from localized templates containing "{}"
     * placeholders.
     */
    private fun showUnlinkErrorPopup(
        activity: Activity?,
        resultCode: Int,
        data: LinkAuthData,
        availableDate: String = ""
    ){
        val le = LanguageDataAdapter.GetInstance()
        val limitDay = JoypleGameInfoManager.GetInstance().authUnlinkLimitPeriod
        val title = le.getString( "auth_account_unlink_not_possible" )
        val buttonText = le.getString( "ui_common_confirm_btn_title" ) //확인
        // For -153, every "{}" becomes the brand text. For any other code, the first "{}" becomes
        // the limit days and the second the date: with authUnlinkLimitPeriod 7, "{}…{}" becomes
        // "7…" followed by availableDate, or by nothing when it is empty.
        val contentText = if (resultCode == -153){
            le.getString( "auth_min_one_account_link_error" )
                .replace("{}", data.getBrandText())
        }else{
            le.getString( "auth_unlink_cooldown_error" )
                .replaceFirst("{}", limitDay.toString())
                .replaceFirst("{}", availableDate)
        }

        JoypleDialog.Builder( activity )
            .setTitle( title )
            .setMainContent( contentText )
            .setPositiveButton( buttonText ) { _, _ ->
                //Nothing
            }
            .create().show()
    }

    /**
     * On success the unlinked type is passed to updateLinkInfo, which sets forceUnLinked on that
     * entry during the rebuild.
     */
    private fun unlinkService(act: Activity?, data: LinkAuthData, authData: AuthData){
        Joyple.Auth.UnLinkServiceWithAuthType(act, authData.authType) { result ->
            if (result.isSuccess) {
                updateLinkInfo(authData.authType)
            } else {
                handleAccountUnlinkError(act, data, result)
            }
        }
    }

    /**
     * Must run after each write to _screenStack so that enableBack matches the stack size.
     */
    private fun updateEnableBack() {
        _enableBack.value = _screenStack.value.size > 1
    }

    /**
     * Used after a successful email link or password change, and by screenBack when it returns to
     * Main.
     */
    fun clearAllExceptMain() {
        _screenStack.value = listOf(ScreenState.Main)
        _accountTitleBgType.value = AccountTitleBgType.Main
        updateEnableBack()
    }

    /**
     * A null authData gives the default toast for -500. EMAIL opens the EmailJoin screen, where
     * credentials are collected for linkEmail; other types link through the SDK at once.
     */
    fun linkAuth(act: Activity?, linkAuthData: LinkAuthData){
        val authData = linkAuthData.authData
        if(authData == null){
            MessageUtils.showErrorToastDefault(act, -500)
            return
        }

        if(authData.authType == AuthType.EMAIL){
            pushScreen(ScreenState.EmailJoin)
        } else {
            Joyple.Auth.LinkServiceWithAuthType( act, authData.authType ) { or ->
                if( or.isSuccess == false ) {
                    checkLinkError(act, or)
                } else {
                    linkSuccess(act)
                }
            }
        }
    }

    /**
     * Checks both fields locally and reports both errors together through onFailure, where either
     * value may be null. It then checks the email against the server before linking.
     */
    fun linkEmail(
        act: Activity?,
        email: String,
        password: String,
        onFailure: (String?, String?) -> Unit
    ) {
        // A null activity returns silently, without calling onFailure.
        if (act == null) return

        val emailValidationError = EmailUtils.getEmailValidationError(email)
        val passwordValidationError = EmailUtils.getPasswordValidationError(password)

        if (emailValidationError != null || passwordValidationError != null) {
            onFailure(emailValidationError, passwordValidationError)
            return
        }

        // The duplicate check sends only the email; the password argument is left empty.
        Joyple.Auth.ManagementEmailAccount(act, EmailOperationType.EMAIL_DUPLICATE, email, "") {
            val le = LanguageDataAdapter.GetInstance()
            if (!it.isSuccess) {
                // -113 is reported as a field error through onFailure with a null password error;
                // other codes show a toast.
                when (val errorCode = it.errorCode) {
                    -113 -> {
                        val localizedError = le.getString("errorui_common_duplemail_label_title")
                        onFailure(localizedError, null)
                    }
                    else -> MessageUtils.showErrorToast(act, errorCode)
                }
                // Stops here, so linking is attempted only after the duplicate check succeeds.
                return@ManagementEmailAccount
            }

            // After a successful link, linkSuccess refreshes the profile and lists, then returns
            // the stack to Main.
            Joyple.Auth.LinkServiceWithEmail(act, email, password) { linkResult ->
                if (linkResult.isSuccess) {
                    linkSuccess(act) { clearAllExceptMain() }
                } else {
                    MessageUtils.showErrorToast(act, linkResult.errorCode)
                }
            }
        }
    }

    /**
     * Removes the title callback registered in init, so the shared manager does not keep calling
     * this cleared instance.
     */
    override fun onCleared() {
        super.onCleared()
        CallbackManager.unregisterCallback("TITLE_Text")
    }

    /**
     * Appends without checking for duplicates, so the same screen can appear twice. The title
     * background follows the pushed screen: Main keeps Main, Delete gets OnlyTitleLine, and every
     * other screen gets SubContent.
     */
    fun pushScreen(screen: ScreenState) {
        _screenStack.value += screen

        _accountTitleBgType.apply {
            value = when(screen) {
                ScreenState.Main -> AccountTitleBgType.Main
                ScreenState.Delete -> AccountTitleBgType.OnlyTitleLine
                else -> AccountTitleBgType.SubContent
            }
        }

        updateEnableBack()
    }

    /**
     * Runs in two steps that share this method. CheckPw verifies the current password, then pushes
     * EmailPwChange2 carrying the email and that password. ChangePW sets the new password. The
     * format check runs first for both steps, and other states do nothing after it.
     */
    fun requestChangePassword(act: Activity?, emailData: EmailChangeData, targetPassword: String, onFailure: (String) -> Unit) {
        val le = LanguageDataAdapter.GetInstance()

        EmailUtils.getPasswordValidationError(targetPassword)?.let { errorMessage ->
            onFailure(errorMessage) // 비밀번호 형식 에러 메시지 전달
            return
        }

        when (emailData.state) {
            EmailChangeState.CheckPw -> {
                Joyple.Auth.ManagementEmailAccount(act, EmailOperationType.EMAIL_CHECK_PASSWORD, "", targetPassword) { r ->
                    if (r.isSuccess) {
                        // A -114 failure below becomes a field message; any other code becomes a
                        // toast.
                        pushScreen(ScreenState.EmailPwChange2(emailData.email, targetPassword))
                    } else {
                        when (r.errorCode) {
                            -114 -> {
                                onFailure(le.getString("errorui_login_differpw_label_title"))
                            }
                            else -> {
                                MessageUtils.showErrorToast(act, r.errorCode)
                            }
                        }
                    }
                }
            }

            EmailChangeState.ChangePW -> {
                // If prePassword is "abc123" and the user enters "abc123" again, the request is
                // refused locally and nothing reaches the server.
                if (emailData.prePassword == targetPassword) {
                    onFailure(le.getString("auth_new_password_same_error"))
                    return
                }

                Joyple.Auth.ManagementEmailAccount(act, EmailOperationType.EMAIL_CHANGE_PASSWORD, "", targetPassword) { r ->
                    if (r.isSuccess) {
                        // Signs out and back in with the new password; the login runs whatever the
                        // logout result, and only a successful login refreshes the lists and
                        // returns to Main.
                        Joyple.Auth.Logout(act) { logoutResult ->
                            Joyple.Auth.LoginWithEmail(act, emailData.email, targetPassword) { finalLoginResult ->
                                if (finalLoginResult.isSuccess) {
                                    updateLinkInfo()
                                    clearAllExceptMain()
                                } else {
                                    MessageUtils.showErrorToast(act, finalLoginResult.errorCode)
                                }
                            }
                        }
                    } else {
                        // -124 is shown as a field message through onFailure; other codes show a
                        // toast.
                        when (r.errorCode) {
                            -124 -> {
                                onFailure(le.getString("errorui_common_invalidpw_label_title"))
                            }
                            else -> {
                                MessageUtils.showErrorToast(act, r.errorCode)
                            }
                        }
                    }
                }
            }
            else -> {

            }
        }
    }

    /**
     * With only Main on the stack, back closes the activity with code 15012. Otherwise it pops one
     * screen: [Main, EmailJoin] becomes [Main] and triggers a full reset, while [Main, A, B]
     * becomes [Main, A] and back stays enabled.
     */
    fun screenBack() {
        if (!_enableBack.value) {
            CallbackManager.triggerCallback("Activity_Close", ActivityData(15012, null))
            return
        }

        if (_screenStack.value.size > 1) {
            _screenStack.value = _screenStack.value.dropLast(1)
        }

        // The elvis keeps this safe even for an empty stack, which then resets to Main as well.
        val top = _screenStack.value.lastOrNull() ?: ScreenState.Main
        if (top == ScreenState.Main) {
            clearAllExceptMain()
        }

        updateEnableBack()
    }

    /**
     * Opens the privacy or service policy page in a webview. It uses the cached policy when
     * present and otherwise fetches and caches it first. A failed country-code lookup falls back
     * to an empty code before the URL is rewritten.
     */
    fun showPolicyDetail(act: Activity?, isPrivacy: Boolean) {
        if (act == null) return

        val policyInfo = _policyInfo
        if (policyInfo != null) {
            val url = if (isPrivacy) policyInfo.privacyLink else policyInfo.serviceLink
            JoypleAuthService.instance.requestUserCountryCode(act) {
                val countryCode = if (it.isSuccess && it.content != null) it.content as String else ""
                Joyple.Common.ShowWebview(act, JoypleUtils.replacePolicyUrl(countryCode, url)) {}
            }
            // Prevents the fetch path below from also running when the cache was used.
            return
        }

        JoyplePolicyManager.GetInstance().requestPopUpPolicyInfo(act) {
            if (it.isSuccess) {
                // A null content leaves the cache empty and shows nothing, so the next call
                // fetches again.
                _policyInfo = it.content as JoyplePolicy?
                _policyInfo?.let { policy ->
                    val url = if (isPrivacy) policy.privacyLink else policy.serviceLink
                    JoypleAuthService.instance.requestUserCountryCode(act) { cc ->
                        val countryCode = if (cc.isSuccess && cc.content != null) cc.content as String else ""
                        Joyple.Common.ShowWebview(act, JoypleUtils.replacePolicyUrl(countryCode, url)) {}
                    }
                }
            } else {
                MessageUtils.showErrorToast(act, it.errorCode)
            }
        }
    }

    /**
     * The checks run in order: a missing authData returns silently, a single remaining link gets
     * the -153 popup, and a service marked not unlinkable gets the -223 popup with its date
     * string. Only when all pass does a confirmation dialog appear whose positive button calls
     * unlinkService.
     */
    fun unLinkAuth(act: Activity?, linkAuthData: LinkAuthData) {
        val authData = linkAuthData.authData ?: return

        if(_isOnlyLinkedAuth.value) {
            showUnlinkErrorPopup(act, -153, linkAuthData)
            return
        }

        val joypleService = linkAuthData.joypleService
        if(joypleService != null && !joypleService.isUnlinkable) {
            showUnlinkErrorPopup(act, -223, linkAuthData, joypleService.unlinkableDataString ?: "")
            return
        }

        val le = LanguageDataAdapter.GetInstance()
        val limitDay = JoypleGameInfoManager.GetInstance().authUnlinkLimitPeriod
        // The first "{}" in the prompt becomes the brand text and the second becomes the unlink
        // limit period in days.
        JoypleDialog.Builder(act)
            .setTitle(le.getString("auth_account_unlink"))
            .setMainContent( le.getString("auth_confirm_unlink_prompt")
                .replaceFirst("{}", linkAuthData.getBrandText())
                .replaceFirst("{}", limitDay.toString()))
            .setPositiveButton(le.getString("auth_unlink_confirm")) { _, _ ->
                unlinkService(act, linkAuthData, authData)
            }.setNegativeButton(le.getString("ui_common_cancel_btn_title")){ _, _ ->
            }.create().show()
    }

    /**
     * Rebuilds all link flows from the game's auth info list. A null info or list leaves every
     * list empty and isOnlyLinkedAuth true. The optional type marks that entry as force-unlinked.
     */
    fun updateLinkInfo(type: AuthType? = null) {
        val settingList = mutableListOf<LinkAuthData>()
        val mainList = mutableListOf<LinkAuthData>()

        val info = JoypleGameInfoManager.GetInstance().joypleAuthInfo
        val validList = info?.ui

        // These are reset before the loop because the cases below only ever set them, never clear
        // them.
        _isLinkedExist.value = false
        _linkedEmailData.value = null

        validList?.let {
            for (item in it) {
                val authType = AuthType.valueOf(item.loginTypeCode)
                val service = Profile.getServices(item.loginTypeCode)
                val data = LinkAuthData(AuthData(authType), service)
                if (authType == type) {
                    data.forceUnLinked = true
                }

                // The check runs before adding, so the loop stops taking items once mainList holds
                // 9; later items are then skipped from both lists, and the closing entry can make
                // it 10.
                if (mainList.size > 8) continue

                when (authType) {
                    // Email is always on the settings list, but it appears among the main icons
                    // only while unlinked; a linked email is exposed through linkedEmailData
                    // instead.
                    AuthType.EMAIL -> {
                        if (data.isLinked()) {
                            _isLinkedExist.value = true
                            _linkedEmailData.value = data
                        } else {
                            mainList.add(data)
                        }
                        settingList.add(data)
                    }
                    // Facebook is listed only when already linked, so it can be unlinked but not
                    // offered for linking.
                    AuthType.FACEBOOK -> {
                        if (data.isLinked()) {
                            _isLinkedExist.value = true
                            settingList.add(data)
                            mainList.add(data)
                        }
                    }
                    // Guest entries never appear in either list and never count as linked.
                    AuthType.GUEST -> {

                    }
                    else -> {
                        if (data.isLinked()) {
                            _isLinkedExist.value = true
                        }
                        settingList.add(data)
                        mainList.add(data)
                    }
                }
            }
        }

        if (_isLinkedExist.value) {
            // Appended after the loop, so it always comes after the real entries.
            mainList.add(LinkAuthData(null, null, true))
        }
        // For example, one linked entry gives a count of 1, which is below 2, so the flag is true
        // and unlinking it is refused.
        _isOnlyLinkedAuth.value = settingList.filter { it.isLinked() }.size < 2
        _linkSettingDataList.value = settingList
        _linkMainIconDataList.value = mainList
    }

    // 프리뷰용
    fun updateLinkInfoForPreview(uiDataList: List<LinkAuthData>) {
        val settingList = mutableListOf<LinkAuthData>()
        val mainList = mutableListOf<LinkAuthData>()

        _isLinkedExist.value = false

        for(item in uiDataList.take( 8 )) {
            if(item.isLinked()) {
                _isLinkedExist.value = true
            }

            settingList.add(item)

            val authData = item.authData
            val authType = authData?.authType
            // Only a linked email leaves the main list, matching the live rebuild.
            if (authType == AuthType.EMAIL && item.isLinked()) {
                _linkedEmailData.value = item
            } else {
                mainList.add(item)
            }
        }

        if(_isLinkedExist.value) {
            mainList.add(LinkAuthData(null, null, true))
        }

        _linkSettingDataList.value = settingList
        _linkMainIconDataList.value = mainList
    }

    /**
     * Copies Profile.loginUserKey to the system clipboard as plain text, then shows a localized
     * confirmation toast.
     */
    fun userKeyCopy(act: Activity?) {
        val clipObj = act?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipObj.setPrimaryClip(ClipData.newPlainText("Joyple UserKey Copy", Profile.loginUserKey))
        MessageUtils.toast(act, LanguageDataAdapter.GetInstance().getLocalizeString("auth_copy"), true)
    }

    /**
     * Asks for confirmation and then calls Withdraw. On success it shows a completion dialog whose
     * confirm button closes the activity with code 15004. -421 gets its own dialog, and other
     * codes get a toast. Both prompt texts replace every "{}" with withdrawalGracePeriod.
     */
    fun withdraw(act: Activity?) {
        val le = LanguageDataAdapter.GetInstance()
        val day = JoypleGameInfoManager.GetInstance().withdrawalGracePeriod
        val title = le.getString("ui_withdraw_withdraw_top_title")
        val content = le.getString( "auth_withdrawal_delay_deletion_confirm_prompt" )
            .replace( "{}", day.toString() )
        val delayedContent = le.getString( "auth_withdrawal_complete_guide" )
            .replace( "{}", day.toString() )

        JoypleDialog.Builder(act).setTitle(title).setMainContent(content)
            .setPositiveButton(title){ _, _ ->
                Joyple.Auth.Withdraw(act) { r->
                    if (r.isSuccess) {
                        JoypleDialog.Builder(act)
                            .setTitle(title)
                            .setMainContent(delayedContent)
                            .setPositiveButton(le.getString("ui_common_confirm_btn_title")){ _, _ ->
                                CallbackManager.triggerCallback("Activity_Close", ActivityData(15004, null))
                            }.create().show()
                    } else {
                        when (r.errorCode) {
                            -421 -> {
                                JoypleDialog.Builder(act)
                                    .setTitle(le.getString("alert_duplication_account_head_label_title"))
                                    .setMainContent(le.getString("alert_withdraw_subscription_title"))
                                    .create().show()
                            }
                            else -> {
                                MessageUtils.showErrorToast(act, r.errorCode)
                            }
                        }
                    }
                }
            }.setNegativeButton(le.getString("ui_common_cancel_btn_title")){ _, _ ->
            }.create().show()
    }
}
