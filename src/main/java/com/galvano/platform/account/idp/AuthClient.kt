/*
 * Provides the shared sign-in, account-linking and session-teardown flow for identity-provider
 * clients, while subclasses supply the provider login, provider user id, account parameters,
 * session notification and provider expiry. authorize runs a fixed sequence: server maintenance
 * check, provider login, terms handling, token request or restore, profile sync, game maintenance
 * check and upload of pending terms, then starts background tasks. Asynchronous manager callbacks
 * become blocking calls: a MutexLock is created, the callback unlocks it with a JoypleResult, and
 * the calling thread waits in lock(). Failed results are turned into JoypleException through
 * JoypleUtils.throwException, and authorize routes every caught error code through handleError to
 * decide how much session state to clear.
 */
package com.galvano.platform.account.idp

import android.app.Activity
import android.os.Bundle
import com.galvano.platform.account.JoypleSession
import com.galvano.platform.account.exception.JoypleException
import com.galvano.platform.account.model.JoypleToken
import com.galvano.platform.account.model.local.JoypleData
import com.galvano.platform.account.net.JoypleAccountAPINew
import com.galvano.platform.account.net.Profile
import com.galvano.platform.common.JoypleCommonService
import com.galvano.platform.common.JoypleGameInfoManager
import com.galvano.platform.common.age.AgeRangeManager
import com.galvano.platform.common.age.UserState
import com.galvano.platform.common.core.AuthType
import com.galvano.platform.common.core.JoypleResult
import com.galvano.platform.common.core.JoypleSharedPreferenceManager
import com.galvano.platform.common.internal.JoypleDialog
import com.galvano.platform.common.internal.net.http.HttpRequestType
import com.galvano.platform.common.log.JoypleLogger
import com.galvano.platform.common.notice.maintenance.MaintenanceManager
import com.galvano.platform.common.policy.JoyplePolicyManager
import com.galvano.platform.common.policy.model.PolicyUIType
import com.galvano.platform.common.utils.JoypleUtil
import com.galvano.platform.common.utils.JoypleUtils
import com.galvano.platform.common.utils.MutexLock
import com.galvano.platform.common.utils.ObjectUtils
import com.galvano.platform.message.JoypleMessageService
import com.galvano.platform.playgame.JoypleGooglePlayGameService
import com.galvano.platform.recommend.JoypleRecommendService
import com.galvano.platform.user.JoypleUserServiceNew
import org.json.JSONObject

/**
 * Base class for identity provider authentication clients.
 * Blocking steps wait on a MutexLock until their callbacks deliver a JoypleResult.
 */
abstract class AuthClient {
    
    companion object {
        const val TAG = "AuthClient2"
    }

    /**
     * Drives branching throughout: which APIs are supported, which terms path runs, which
     * authorize endpoint is called and which provider error code replaces -145.
     */
    abstract val authType: AuthType

    abstract fun init(activity: Activity): JoypleResult<Void?>

    abstract fun setExtraData(extraData: Bundle?)

    abstract fun idpLogin(activity: Activity): JoypleResult<Void?>

    /**
     * Runs only the provider login, without any Joyple server step, and accepts it only if
     * JoypleUtil matches the provider user id for this authType. On a mismatch it expires provider
     * auth with notification before throwing -546. Only GOOGLE and FACEBOOK are supported; every
     * other type throws -699.
     */
    @Throws(JoypleException::class)
    fun onlyIDPLogin(activity: Activity) {
        if (authType == AuthType.GOOGLE || authType == AuthType.FACEBOOK) {
            JoypleUtils.throwException(idpLogin(activity))
            if (!JoypleUtil.isMatchingUserId(authType, getIdpUserId())) {
                authExpires(true)
                throw JoypleException(-546, "NOT MATCHING USER ACCOUNT")
            }
        } else {
            throw JoypleException(-699, "Not Supported API")
        }
    }

    abstract fun idpAutoLogin(activity: Activity): JoypleResult<Void?>

    abstract fun getIdpUserId(): String

    abstract val idpImageUrl: String

    abstract val isAccountLinkable: Boolean

    abstract val isAccountChangeable: Boolean

    /**
     * Requires the client to be both linkable and changeable, sends the VERITY account parameters,
     * and returns the response content cast to JSONObject, which may be null.
     */
    @Throws(JoypleException::class)
    fun requestVerifyAccount(): JSONObject? {
        if (!isAccountLinkable || !isAccountChangeable) {
            throw JoypleException(-699, "Not Supported API")
        }
        return JoypleUtils.throwException(JoypleAccountAPINew.requestVerifyAccount(getAccountInfo(AccountTaskType.VERITY))).content as JSONObject?
    }

    /**
     * Uses the same gate as requestVerifyAccount; the session is re-notified only after the merge
     * request succeeds.
     */
    @Throws(JoypleException::class, Exception::class)
    fun requestMergeAccount(selectedUserKey: String, verifiedUserkey: String) {
        if (!isAccountLinkable || !isAccountChangeable) {
            throw JoypleException(-699, "Not Supported API")
        }
        JoypleUtils.throwException(JoypleAccountAPINew.requestMergeAccount(this.authType, selectedUserKey, verifiedUserkey))
        notifySessionStatus()
    }

    /**
     * Logs in with the provider, then links using the LINK account parameters. Any
     * JoypleException, including the -699 thrown inside the try, expires provider auth.
     * Notification is suppressed only for -121 and -122. Other exceptions are rethrown as -500
     * without calling authExpires.
     */
    @Throws(JoypleException::class)
    fun linkService(activity: Activity) {
        try {
            if (!isAccountLinkable) {
                throw JoypleException(-699, "Not Supported API")
            }
            JoypleUtils.throwException(idpLogin(activity))
            JoypleUtils.throwException(JoypleAccountAPINew.requestLink(getAccountInfo(AccountTaskType.LINK)))
            notifySessionStatus()
        } catch (e: JoypleException) {
            authExpires(e.errorCode != -121 && e.errorCode != -122)
            throw e
        } catch (e: Exception) {
            throw JoypleException(-500, e.message ?: "")
        }
    }

    @Throws(JoypleException::class)
    fun unlinkService() {
        if (!isAccountLinkable) {
            throw JoypleException(-699, "Not Supported API")
        }
        JoypleUtils.throwException(JoypleAccountAPINew.requestUnLink(authType))
    }

    /**
     * Local teardown and the Play Games logout happen only after the server logout succeeds; a
     * server failure throws and leaves the session intact.
     */
    @Throws(JoypleException::class)
    fun logout(activity: Activity) {
        JoypleUtils.throwException(JoypleAccountAPINew.requestLogout())
        JoypleLogger.d(TAG + " Has been logout successfully, AuthType : " + authType.name)
        doExpiresSession()
        JoypleGooglePlayGameService.instance.logout(activity, {})
    }

    /**
     * Same order as logout: the server withdraw must succeed before any local state is cleared.
     */
    @Throws(JoypleException::class)
    fun withdraw(activity: Activity) {
        JoypleUtils.throwException(JoypleAccountAPINew.requestWithdraw())
        JoypleLogger.d( TAG + " Has been withraw successfully, AuthType : " + authType.name)
        doExpiresSession()
        JoypleGooglePlayGameService.instance.logout(activity, {})
    }

    /**
     * A non-empty accessToken means the caller already holds tokens, so both the provider login
     * and the server authorize request are skipped and the session is restored from the given
     * pair. refreshToken is read only in that case. Terms handling and every later step still run
     * on both paths.
     */
    @Throws(JoypleException::class)
    fun authorize(activity: Activity, accessToken: String = "", refreshToken: String = "") {
        try {
            // 1. Server Maintenance Check
            JoypleUtils.throwException(checkJoypleMaintenance(activity))

            // 2. IDP Login
            if (accessToken.isEmpty()) {
                JoypleUtils.throwException(idpLogin(activity))
            }

            // 3. Terms of Service Handling
            JoypleUtils.throwException(handleTermsAgreement(activity))

            if (accessToken.isEmpty()) {
                // 4. Joyple Authorization
                val authResult = JoypleUtils.throwException(requestJoypleAuthorize())
                val token = authResult.content
                JoypleSession.instance.restoreSessionByTokenInfo(
                    token?.accessToken,
                    token?.refreshToken
                )
            } else {
                JoypleSession.instance.restoreSessionByTokenInfo(accessToken, refreshToken)
            }

            // 5. Game Data Synchronization
            val profileResult = JoypleUserServiceNew.getInstance()
                .requestProfileSync(activity)
            JoypleUtils.throwException(profileResult)

            // 6. Game Maintenance Check
            JoypleUtils.throwException(checkGameMaintenance(activity))

            // 7. Update Local Terms if needed
            updateLocalTermsOfService(activity)

            // Runs only after all checks have passed, so listeners are notified only when the
            // session is complete.
            notifySessionStatus()
            initOnAuthSuccess(activity)

            // Background Tasks
            JoypleUtils.asyncRunApi(
                 { JoypleGooglePlayGameService.instance.requestServerAuthCode(activity) },
                 { res ->
                     if (res.isSuccess) {
                         JoypleCommonService.GetInstance().collectThirdPartyInfo(res.content)
                     }
                 }
            )
            
            // The country tag is registered only when a country code is known; an empty code skips
            // the request.
            val countryCode = JoypleGameInfoManager.GetInstance().userCountryCode
            if (countryCode.isNotEmpty()) {
                JoypleUtils.asyncRunApi(
                    { JoypleAccountAPINew.registerTag("country", countryCode) },
                    {}
                )
            }

        } catch (e: JoypleException) {
            // handleError always runs first. For -150 the session has been expired and authorize
            // returns normally without throwing. For -145 the code is replaced per provider, for
            // example GOOGLE becomes -528. All other codes are rethrown unchanged.
            handleError(e.errorCode)
            if (e.errorCode == -150) return
            if (e.errorCode == -145) {
                throw JoypleException(getThirdPartyAuthErrorCode(authType), e.errorMessage)
            }
            throw e
        } catch (e: Exception) {
             // Any non-Joyple exception is treated as -500, which handleError resolves to the
             // lighter state-only reset.
             handleError(-500)
             throw JoypleException(-500, e.message ?: "")
        }
    }

    /**
     * 연령 필터링 (AgeRangeManager) 처리
     */
    @Throws(JoypleException::class)
    fun checkAgeRestriction(activity: Activity) {
        // Reads the age signal for the logged-in user key. If ageRange is null, both checks below
        // are skipped and the method returns normally.
        val userKey = Profile.loginUserKey
        val result = JoypleUtils.throwException(AgeRangeManager.getAgeSignal(activity, userKey))
        val ageRange = result.content

        // 1. 13세 미만 계정 차단
        if (ageRange != null &&
            ageRange.ageUpper != -1 &&
            ageRange.ageLower != -1 &&
            ageRange.ageUpper < 13) {
            // Blocks only when both bounds are known (neither is -1) and the upper bound is under
            // 13. For example, lower 10 and upper 12 blocks, while upper 12 with lower -1 passes
            // to the state check.
            val lock = MutexLock.CreateLock<Any?>()
            JoypleDialog.Builder(activity)
                .setTitle("연령 확인")
                .setMainContent("만 13세 미만은 서비스 이용이 제한됩니다.")
                .setPositiveButton("확인") { _, _ -> lock.unlockWithContent(null) }
                .create().show()
            // Waits until the confirm button unlocks the lock, so the user sees the message before
            // the exception ends the flow.
            lock.lock()
            throw JoypleException(-500, "Age restriction: Under 13")
        }

        // 2. 연령 상태 확인
        when (ageRange?.userState) {
            // REQUIRED, SUPERVISED_APPROVAL_PENDING and SUPERVISED_APPROVAL_DENIED each show a
            // blocking dialog and then throw -500 with their own message. Any other state, or a
            // null state, lets the method return.
            UserState.REQUIRED -> {
                val lock = MutexLock.CreateLock<Any?>()
                JoypleDialog.Builder(activity)
                    .setTitle("연령 확인")
                    .setMainContent("마켓 계정 설정에서 연령이 정상적으로 입력되지 않아 서비스 이용이 제한됩니다. 구글 플레이 스토어에서 연령을 확인하시기 바랍니다.")
                    .setPositiveButton("확인") { _, _ -> lock.unlockWithContent(null) }
                    .create().show()
                lock.lock()
                throw JoypleException(-500, "Age verification required")
            }
            UserState.SUPERVISED_APPROVAL_PENDING -> {
                val lock = MutexLock.CreateLock<Any?>()
                JoypleDialog.Builder(activity)
                    .setTitle("부모님 동의 대기")
                    .setMainContent("부모님 동의가 완료될 때까지 서비스 이용이 제한됩니다.")
                    .setPositiveButton("확인") { _, _ -> lock.unlockWithContent(null) }
                    .create()
                    .show()
                lock.lock()
                throw JoypleException(-500, "Parental consent pending")
            }
            UserState.SUPERVISED_APPROVAL_DENIED -> {
                val lock = MutexLock.CreateLock<Any?>()
                JoypleDialog.Builder(activity)
                    .setTitle("부모님 동의 거절")
                    .setMainContent("부모님 동의가 거절되어 서비스 이용이 제한됩니다.")
                    .setPositiveButton("확인") { _, _ -> lock.unlockWithContent(null) }
                    .create().show()
                lock.lock()
                throw JoypleException(-500, "Parental consent denied")
            }
            else -> { }
        }
    }

    // --- Private Helpers ---

    @Suppress("UNCHECKED_CAST")
    private fun checkJoypleMaintenance(activity: Activity): JoypleResult<Void?> {
        // Without an active maintenance notice, the check succeeds immediately and makes no
        // request.
        if (!MaintenanceManager.GetInstance().isMaintenanceNoticeActive) {
            return JoypleResult.GetSuccessResult()
        }
        
        // Two nested callbacks are involved: first the maintenance info is fetched, then the
        // emergency check runs. Content true becomes -517, a failed check passes its own result
        // through, and anything else is success. Exactly one branch unlocks, so lock() always
        // receives a result.
        val lock = MutexLock.CreateLock<JoypleResult<Void?>>()
        MaintenanceManager.GetInstance().requestMaintenanceInfo { res ->
            if (res.isSuccess) {
                MaintenanceManager.GetInstance().checkEmergencyMaintenance(activity) { result ->
                    if (result.isSuccess && result.content == true) {
                        lock.unlockWithContent(JoypleResult.GetFailResult(-517, "MAINTENANCE_ERROR"))
                    } else if (!result.isSuccess) {
                         lock.unlockWithContent(JoypleResult.GetFailResult(result))
                    } else {
                        lock.unlockWithContent(JoypleResult.GetSuccessResult())
                    }
                }
            } else {
                // Only -1000 and -1001 keep their code and message; any other failure, for example
                // -3, is reported as -518 with a fixed message.
                val errorCode = if (res.errorCode == -1000 || res.errorCode == -1001) res.errorCode else -518
                val errorMsg = if (res.errorCode == -1000 || res.errorCode == -1001) res.errorMessage else "LOGIN_FAILED_REQUEST_MAINTENANCE_INFO_ERROR_CODE"
                lock.unlockWithContent(JoypleResult.GetFailResult(errorCode, errorMsg))
            }
        }
        lock.lock()
        return lock.getContent() as JoypleResult<Void?>
    }

    /**
     * Checks maintenance for the logged-in user key. A failed check is propagated unchanged, and
     * content true is reported as -517, the same code the server-maintenance path uses.
     */
    @Suppress("UNCHECKED_CAST")
    private fun checkGameMaintenance(activity: Activity): JoypleResult<Void?> {
        val lock = MutexLock.CreateLock<JoypleResult<Void?>>()
        val userKey = Profile.loginUserKey
        MaintenanceManager.GetInstance().checkJoypleMaintenance(activity, userKey) { result ->
             if (!result.isSuccess) {
                 lock.unlockWithContent(JoypleResult.GetFailResult(result))
             } else if (result.content == true) {
                 lock.unlockWithContent(JoypleResult.GetFailResult(-517, "MAINTENANCE_ERROR"))
             } else {
                 lock.unlockWithContent(JoypleResult.GetSuccessResult())
             }
        }
        lock.lock()
        return lock.getContent() as JoypleResult<Void?>
    }

    /**
     * Decides whether the user must see the terms UI. Implicit-terms paths only queue
     * immediatePolicyInfo for the later upload in updateLocalTermsOfService. The blocking UI is
     * shown only when no earlier branch returned.
     */
    @Suppress("UNCHECKED_CAST")
    @Throws(JoypleException::class)
    private fun handleTermsAgreement(activity: Activity): JoypleResult<Void?> {
        // Skipped entirely when sign-up policy display is off or for GOOGLE_PLAY and FACEBOOK; the
        // stored agreement status is then left untouched.
        if (isSkipPolicy()) return JoypleResult.GetSuccessResult()

        var isAgreedPolicy = false
        // The stored agreement is reset to false before any check, so an early failure below
        // leaves it false.
        JoypleSharedPreferenceManager.setAgreementStatus(activity, isAgreedPolicy)

        val policyUIType = JoypleGameInfoManager.GetInstance().getPolicyUIType()
        val isRequiredCountrySelect = JoypleGameInfoManager.GetInstance().isRequiredCountrySelect
        
        // A new JOIN under implicit terms without country selection accepts the immediate policy
        // set without any server check or UI.
        if (authType == AuthType.JOIN && policyUIType == PolicyUIType.IMPLICIT_TERMS && !isRequiredCountrySelect) {
             JoypleGameInfoManager.GetInstance().policyInfo = JoypleGameInfoManager.GetInstance().immediatePolicyInfo
             return JoypleResult.GetSuccessResult()
        }

        if (authType != AuthType.JOIN) {
            // REFRESH_TOKEN checks the account with the AUTHORIZATION request type; every other
            // non-JOIN type uses COMMON.
            val type = if (authType == AuthType.REFRESH_TOKEN) HttpRequestType.AUTHORIZATION else HttpRequestType.COMMON
            val result = JoypleAccountAPINew.requestCheckAccount(type, getAccountInfo(AccountTaskType.CHECK))

            if (!result.isSuccess) {
                return JoypleResult.GetFailResult(result)
            }

            val data = result.content
            // Agreement counts only when "policy" is exactly 1; null data or a missing field
            // yields false.
            isAgreedPolicy = data != null && data.optInt("policy") == 1

            // For EMAIL, a missing "game_exists" or "password_match" also reads as 0 through
            // optInt, giving -100 or -101. These checks run before the agreement status is stored.
            if (this.authType == AuthType.EMAIL) {
                if (data != null && data.optInt("game_exists") == 0) {
                    return JoypleResult.GetFailResult(-100, "UNREGISTERD_USER")
                }
                if (data != null && data.optInt("password_match") == 0) {
                    return JoypleResult.GetFailResult(-101, "WRONG_PWD")
                }
            }
            
            JoypleSharedPreferenceManager.setAgreementStatus(activity, isAgreedPolicy)
            
            // Under implicit terms, a user who has not agreed gets immediatePolicyInfo queued, and
            // no UI is shown in either case.
            if (policyUIType == PolicyUIType.IMPLICIT_TERMS && !isRequiredCountrySelect) {
                 if (!isAgreedPolicy) {
                     JoypleGameInfoManager.GetInstance().policyInfo = JoypleGameInfoManager.GetInstance().immediatePolicyInfo
                 }
                 return JoypleResult.GetSuccessResult()
            }
        }

        // Any failure from the policy UI is reported as -521, keeping the UI's message.
        val lock = MutexLock.CreateLock<JoypleResult<Void?>>()
        JoyplePolicyManager.GetInstance().showPolicyUI(activity) { result ->
            if (!result.isSuccess) {
                 lock.unlockWithContent(JoypleResult.GetFailResult(-521, result.errorMessage))
            } else {
                 lock.unlockWithContent(JoypleResult.GetSuccessResult())
            }
        }
        lock.lock()
        return lock.getContent() as JoypleResult<Void?>
    }

    /**
     * AUTO_LOGIN and REFRESH_TOKEN use the auto-auth endpoint, JOIN uses join, and all other types
     * use the normal auth endpoint; all of them send the LOGIN parameters.
     */
    @Throws(JoypleException::class)
    private fun requestJoypleAuthorize(): JoypleResult<JoypleToken?> {
        val result = when (this.authType) {
            AuthType.AUTO_LOGIN, AuthType.REFRESH_TOKEN -> {
                 JoypleAccountAPINew.requestAutoJoypleAuth(getAccountInfo(AccountTaskType.LOGIN))
            }
            AuthType.JOIN -> {
                 JoypleAccountAPINew.requestJoypleJoin(getAccountInfo(AccountTaskType.LOGIN))
            }
            else -> {
                 JoypleAccountAPINew.requestJoypleAuth(getAccountInfo(AccountTaskType.LOGIN))
            }
        }
        
        // A successful response without a token is converted to -500, so callers can rely on
        // non-null content whenever the result succeeds.
        if (result.isSuccess && result.content == null) {
             return JoypleResult.GetFailResult(-500, "Token is null")
        }
        return result
    }

    /**
     * Called after a successful merge, a successful link and a completed authorize.
     */
    abstract fun notifySessionStatus()


    /**
     * Full teardown, used by logout, withdraw and error -11. It clears local data, the current
     * character and the country code, expires the session, expires provider auth with notification
     * and clears push info.
     */
    private fun doExpiresSession() {
         JoypleData.getInstance().clear()
         JoypleGameInfoManager.GetInstance().curGameCharacterInfo = null
         JoypleGameInfoManager.GetInstance().userCountryCode = ""
         JoypleSession.instance.expires()
         authExpires(true)
         JoypleMessageService.instance.pushInfoClear(JoypleGameInfoManager.GetInstance().mainContext)
    }

    /**
     * Lighter reset for most errors: local data and session state are cleared, but provider auth
     * and the game info fields are kept.
     */
    private fun doExpiresSessionState() {
        JoypleData.getInstance().clear()
        JoypleSession.instance.resetSessionStateOnly()
    }

    /**
     * -150 only expires the session, without clearing JoypleData; -11 triggers the full teardown;
     * every other code, including -500, gets the state-only reset.
     */
    private fun handleError(errorCode: Int) {
        when (errorCode) {
            -150 -> JoypleSession.instance.expires()
            -11 -> doExpiresSession()
            else -> doExpiresSessionState()
        }
    }

    /**
     * Marks that a login has happened and drops the character and recommendation data cached from
     * any earlier session.
     */
    private fun initOnAuthSuccess(activity: Activity) {
        JoypleSharedPreferenceManager.setAlreadyLoginStatus(activity, true)
        JoypleGameInfoManager.GetInstance().curGameCharacterInfo = null 
        JoypleRecommendService.GetInstance().clear()
    }

    /**
     * Uses the in-memory policyInfo first and falls back to the agreement stored for the login
     * user key; it does nothing when both are empty. The upload is not awaited. On failure the
     * list is stored so a later authorize retries it, and on success both copies are cleared.
     */
    private fun updateLocalTermsOfService(activity: Activity) {
        var policyInfo: Any? = JoypleGameInfoManager.GetInstance().policyInfo
        val loginUserKey = Profile.loginUserKey
        
        if (ObjectUtils.isEmpty(policyInfo)) {
            policyInfo = JoypleSharedPreferenceManager.getPolicyAgreement(activity, loginUserKey)
        }
        if (ObjectUtils.isEmpty(policyInfo)) return 

        JoypleCommonService.GetInstance().updateUserPolicy(activity, policyInfo as List<*>?) { res ->
             if (!res.isSuccess) {
                  JoypleSharedPreferenceManager.addPolicyAgreement(activity, loginUserKey, policyInfo as List<*>?)
             } else {
                 JoypleGameInfoManager.GetInstance().policyInfo = null
                 JoypleSharedPreferenceManager.deletePolicyAgreement(activity, loginUserKey)
             }
        }
    }

    /**
     * Builds the request parameters for each task type; used by verify, link, account check and
     * the authorize requests.
     */
    abstract fun getAccountInfo(taskType: AccountTaskType): Map<String, Any>

    /**
     * Only GOOGLE and FACEBOOK are supported. A silent provider login must succeed (otherwise
     * -545) and the user id must match (otherwise provider auth is expired and -546 is thrown)
     * before the image URL is returned.
     */
    @Throws(JoypleException::class)
    fun getIdpImageUrl(activity: Activity): String {
        if (authType == AuthType.GOOGLE || authType == AuthType.FACEBOOK) {
            if (!idpAutoLogin(activity).isSuccess) {
                throw JoypleException(-545, "THIRD PARTY LOGIN REQUIRED")
            }
            if (!JoypleUtil.isMatchingUserId(authType, getIdpUserId())) {
                authExpires(true)
                throw JoypleException(-546, "NOT MATCHING USER ACCOUNT")
            }
            return idpImageUrl
        }
        throw JoypleException(-699, "Not Supported API")
    }

    /**
     * Maps a generic -145 to a provider-specific code, for example APPLE gives -529; unlisted
     * types keep -145.
     */
    private fun getThirdPartyAuthErrorCode(authType: AuthType): Int {
        return when (authType) {
            AuthType.GOOGLE -> -528
            AuthType.APPLE -> -529
            AuthType.FACEBOOK -> -530
            AuthType.VTC -> -531
            AuthType.LINE -> -552
            AuthType.X -> -554
            AuthType.DISCORD -> -555
            else -> -145
        }
    }

    /**
     * True when sign-up policy display is off, or for GOOGLE_PLAY or FACEBOOK regardless of that
     * setting.
     */
    private fun isSkipPolicy(): Boolean {
        return !JoypleGameInfoManager.GetInstance().isShowPolicyOnSignUp 
               || authType == AuthType.GOOGLE_PLAY 
               || authType == AuthType.FACEBOOK
    }

    /**
     * Selects which parameter set getAccountInfo builds: CHECK for terms handling, LOGIN for
     * authorize, LINK for linking, VERITY for verification.
     */
    enum class AccountTaskType {
        CHECK, LOGIN, LINK, VERITY
    }

    /**
     * linkService passes false for errors -121 and -122; every other caller in this class passes
     * true.
     */
    abstract fun authExpires(isMustNotify: Boolean)
}
