/*
 * Drives the account lifecycle: login, logout, service linking, account merge, guest reset,
 * withdrawal, and the profile and customer-service screens, each backed by a per-provider
 * AuthClient. A client is created the first time its AuthType is needed, initialised, and cached
 * in _authClientMap. Refresh-token, email, guest and join clients are built directly; external
 * providers are loaded by reflection from a class name. Most public methods pass a work block and
 * an error handler to JoypleUtils.runApi or runApiWithErrData, or an intent provider plus result
 * callbacks to JoypleUtils.runActivity, using the objects built by the private factories at the
 * end. State carried between calls ties the flows together: _currentAuthType picks the client for
 * logout and withdraw, and a link failure records _verifyAccountAuthType, so requestVerifyAccount
 * must run before requestMergeAccount.
 */
package com.galvano.platform.account

import android.app.Activity
import android.content.DialogInterface
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import com.galvano.platform.Joyple
import com.galvano.platform.account.china.JoypleChinaImpl
import com.galvano.platform.account.china.JoypleChineseRealNameInfo
import com.galvano.platform.account.exception.JoypleException
import com.galvano.platform.account.idp.AuthClient
import com.galvano.platform.account.idp.AuthClientGuest
import com.galvano.platform.account.idp.AuthClientJoin
import com.galvano.platform.account.idp.AuthClientJoyple
import com.galvano.platform.account.idp.AuthClientRefreshToken
import com.galvano.platform.account.model.ExistUser
import com.galvano.platform.account.model.JProfileUIState
import com.galvano.platform.account.model.JoypleProfile
import com.galvano.platform.account.model.JoypleUser
import com.galvano.platform.account.model.local.JoypleData
import com.galvano.platform.account.net.JoypleAccountAPINew
import com.galvano.platform.account.net.Profile
import com.galvano.platform.account.ui.compose.ComposeMainActivity
import com.galvano.platform.common.JoypleGameInfoManager
import com.galvano.platform.common.JoypleLoadingManager
import com.galvano.platform.common.core.AuthType
import com.galvano.platform.common.core.IJoypleResultCallback
import com.galvano.platform.common.core.JoypleResult
import com.galvano.platform.common.core.JoypleSharedPreferenceManager
import com.galvano.platform.common.database.LanguageDataAdapter
import com.galvano.platform.common.internal.JoypleDialog
import com.galvano.platform.common.internal.net.http.HttpRequest
import com.galvano.platform.common.log.JoypleLogger
import com.galvano.platform.common.permission.PermissionStatus
import com.galvano.platform.common.server.JoypleServer
import com.galvano.platform.common.utils.CryptoUtil
import com.galvano.platform.common.utils.DeviceUtilsManager
import com.galvano.platform.common.utils.JoypleUtils
import com.galvano.platform.common.utils.MessageUtils
import com.galvano.platform.common.utils.ObjectUtils
import com.galvano.platform.common.webview.JoypleWebViewManager
import com.galvano.platform.message.JoypleMessageService
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.Locale
import org.json.JSONObject

class JoypleAuthService {
    companion object {
        /**
         * Process-wide singleton. Kotlin's default lazy is synchronized, so concurrent first
         * accesses still build a single JoypleAuthService, and with it a single client cache and
         * set of flow fields.
         */
        @JvmStatic
        val instance: JoypleAuthService by lazy { JoypleAuthService() }

        // ui api 동작시 ui 종류를 전달하기 위한 constant
        const val JOYPLE_MAIN_UI_TYPE = "joyple_main_ui_type"

        /**
         * These fully qualified names are loaded through Class.forName in
         * createAuthClientWithClassName. Renaming or moving any of these classes, or leaving its
         * module out of the app, makes creating that provider's client fail at runtime rather than
         * at compile time.
         */
        private const val APPLE_AUTH_PATH =
            "com.galvano.platform.idp.apple.AuthClientApple"
        private const val GOOGLE_AUTH_PATH =
            "com.galvano.platform.idp.google.AuthClientGoogle"
        private const val GOOGLE_PLAY_AUTH_PATH =
            "com.galvano.platform.idp.google.play.AuthClientGooglePlay"
        private const val FACEBOOK_AUTH_PATH =
            "com.galvano.platform.idp.facebook.AuthClientFacebook"
        private const val VTC_AUTH_PATH =
            "com.galvano.platform.idp.vtc.AuthClientVTC"
        private const val LINE_AUTH_PATH =
            "com.galvano.platform.idp.line.AuthClientLine"
        private const val X_AUTH_PATH =
            "com.galvano.platform.idp.x.AuthClientX"
        private const val DISCORD_AUTH_PATH =
            "com.galvano.platform.idp.discord.AuthClientDiscord"

        private const val TAG = "JoypleAuthService"
    }

    /**
     * Set once the Korean ad-consent notice has been confirmed or dismissed with back. While it is
     * true, showKRAgreeAdPushUI reports success without showing the dialog. Only logout resets it,
     * so the notice appears at most once per login session.
     */
    private var _isShowKRAdPushUI: Boolean = false

    // AuthClient Map
    private val _authClientMap = mutableMapOf<AuthType, AuthClient>()
    /**
     * AuthType of the client that logout and withdraw act on. In this class only linkService and
     * requestMergeAccount set it, and logout and withdraw clear it. Being internal, other code in
     * the module can also write it. It is not what the public currentAuthType getter returns.
     */
    internal var _currentAuthType: AuthType? = null
    /**
     * Set only when linkService fails with -121 or -122, and cleared after a successful merge.
     * requestVerifyAccount and requestMergeAccount both refuse to run while it is null.
     */
    private var _verifyAccountAuthType: AuthType? = null
    /**
     * userkey returned by requestVerifyAccount, or "" if none. requestMergeAccount needs it
     * non-empty and clears it after a successful merge, so each verification allows one merge.
     */
    private var _verifiedUserkey: String = ""
    /**
     * Every Chinese real-name method near the end of the class simply forwards to this object.
     */
    private val _chinaImpl = JoypleChinaImpl()

    val currentAuthType: AuthType?
        get() {
            // Reads the login type from JoypleSession instead of _currentAuthType, so the two can
            // differ. While the session is closed it returns null even if _currentAuthType is
            // still set.
            return if (JoypleSession.instance.isOpened) {
                JoypleSession.instance.getLoginType()
            } else {
                null
            }
        }

    /**
     * @brief Facebook 유저에 대한 로그인 차단 여부를 체크하기 위해 사용
     *
     * @return [Boolean] 로그인 차단에 해당될때 true, 해당되지 않을때 false
     */
    private fun checkFacebookLoginRestriction(): Boolean {

        // Lowercasing the enum name with Locale.ROOT gives the same text on every device locale,
        // to match the lowercase serviceType strings in Profile.services.
        val facebookServiceType = AuthType.FACEBOOK.name.lowercase(Locale.ROOT)
        var hasOtherServices = false
        var hasFacebookService = false
        // Sorts every linked service into one of two flags. Example: services [facebook] gives
        // only hasFacebookService, while [facebook, google] sets both flags.
        for (sdkService in Profile.services) {
            if (sdkService.serviceType == facebookServiceType) {
                hasFacebookService = true
                JoypleLogger.d("JoypleAuthService Facebook Linked User Found")
            } else {
                hasOtherServices = true
                JoypleLogger.d("JoypleAuthService Another Auth Linked User Found")
            }
        }
        // Restricted only when the user's sole linked services are FACEBOOK. [facebook] returns
        // true; [facebook, google] returns false; an empty list returns false because neither flag
        // is set.
        if (hasFacebookService && !hasOtherServices) {
            return true
        }
        return false
    }

    /**
     * Reports whether the app manifest declares a content provider whose authority is the package
     * name plus ".joyplefileprovider". updateProfileImage requires it before picking an image.
     */
    private fun checkJoypleProvider(activity: Activity): Boolean {
        try {
            // GET_PROVIDERS is needed here, or packageInfo.providers is left null and the check
            // always fails.
            val packageInfo: PackageInfo = activity.packageManager
                .getPackageInfo(activity.packageName, PackageManager.GET_PROVIDERS)
            val providers = packageInfo.providers
            if (providers != null) {
                for (i in providers.indices) {
                    if (providers[i].authority == activity.packageName + ".joyplefileprovider") {
                        return true
                    }
                }
            }
        } catch (e: PackageManager.NameNotFoundException) {
            // Looking up our own package should not fail, but if it does the error is only printed
            // and the method returns false.
            e.printStackTrace()
        }
        return false
    }

    /**
     * Maps each AuthType to a new, not yet initialised client. Callers reach this only through
     * getOrCreateAuthClient, which also runs init and caches the result.
     */
    private fun createAuthClient(authType: AuthType): AuthClient {

        return when (authType) {
            // AUTO_LOGIN and REFRESH_TOKEN both produce a refresh-token client, but they are
            // cached under different keys, so each gets its own instance.
            AuthType.AUTO_LOGIN -> {
                AuthClientRefreshToken()
            }

            // JOYPLE and EMAIL share the same client class, again as separate cached instances.
            AuthType.JOYPLE,
            AuthType.EMAIL -> {
                AuthClientJoyple()
            }

            AuthType.GUEST -> {
                AuthClientGuest()
            }

            AuthType.JOIN -> {
                AuthClientJoin()
            }

            AuthType.REFRESH_TOKEN -> {
                AuthClientRefreshToken()
            }

            // External providers are built by reflection, so their modules are not compile-time
            // dependencies of this class.
            AuthType.GOOGLE -> {
                createAuthClientWithClassName(GOOGLE_AUTH_PATH)
            }

            AuthType.APPLE -> {
                createAuthClientWithClassName(APPLE_AUTH_PATH)
            }

            AuthType.FACEBOOK -> {
                createAuthClientWithClassName(FACEBOOK_AUTH_PATH)
            }

            AuthType.GOOGLE_PLAY -> {
                createAuthClientWithClassName(GOOGLE_PLAY_AUTH_PATH)
            }

            AuthType.VTC -> {
                createAuthClientWithClassName(VTC_AUTH_PATH)
            }

            AuthType.LINE -> {
                createAuthClientWithClassName(LINE_AUTH_PATH)
            }

            AuthType.X -> {
                createAuthClientWithClassName(X_AUTH_PATH)
            }

            AuthType.DISCORD -> {
                createAuthClientWithClassName(DISCORD_AUTH_PATH)
            }

            else -> {
                // Any AuthType not listed above, for example one added to the enum later, fails
                // with -544 rather than falling back to some default client.
                throw JoypleException(-544, "Not found AuthType")
            }
        }
    }

    /**
     * Needs a public no-argument constructor and a class that implements AuthClient. Otherwise the
     * standard reflection calls throw ClassNotFoundException, NoSuchMethodException or
     * ClassCastException, which are not JoypleException.
     */
    private fun createAuthClientWithClassName(className: String): AuthClient {
        val clazz = Class.forName(className)
        val constructor = clazz.getConstructor()
        val instance = constructor.newInstance() as AuthClient
        return instance
    }

    /**
     * Unlike getOrCreateAuthClient, this never creates a client. A null authType, or a type whose
     * client was never created, throws -540.
     */
    private fun getAuthClient(authType: AuthType?): AuthClient {
        val authClient = _authClientMap[authType]
        if (authClient == null) {
            throw JoypleException(-540, "authClient not connected yet!")
        }
        return authClient
    }

    /***
     * @brief 조이플 로그인 처리
     *
     * @param activity
     * Context
     * @param authType
     * 로그인할 AuthType
     * @param bundle
     * AuthClient에 전달할 추가 정보
     */
    @JvmSynthetic
    internal fun login(
        activity: Activity,
        authType: AuthType,
        bundle: Bundle?,
        callback: (JoypleResult<Void?>) -> Unit
    ) {
        // Runs LoginAction and sorts failures by result code. -152 goes to the user-existence
        // check, handled by LoginExistUserResultHandler. -221, -222 and -127 go to the
        // revoke-withdrawal handling. All other codes are passed on to the caller.
        JoypleUtils.runApiWithErrData(
            activity = activity,
            main = loginRequest(authType, this, activity, bundle, callback),
            errorCallback = { resultCode, errorMessage, errorData ->
                when (resultCode) {

                    -152 -> {
                        checkExistUserWithJdid(
                            activity,
                            loginUserCheckHandler(this, activity, callback)
                        )
                    }

                    -222,
                    -221,
                    -127 -> {
                        // Records which login type hit the withdrawn-account error, before
                        // deciding whether the revoke UI is shown.
                        JoypleGameInfoManager.GetInstance().revokeWithdrawalAuthType = authType
                        // With the revoke UI disabled, the caller still gets the original code,
                        // message and errorData, so it can build its own handling.
                        if (JoypleGameInfoManager.GetInstance().isEnableRevokeWithdrawalUI) {
                            showRevokeWithdrawalFlow(
                                activity,
                                resultCode,
                                errorMessage,
                                errorData,
                                authType,
                                callback
                            )
                        } else {
                            JoypleResult.onError(callback, resultCode, errorMessage, errorData)
                        }
                    }

                    else -> {
                        // Unlike the withdrawal branch, errorData is not passed on for these
                        // codes.
                        JoypleResult.onError(callback, resultCode, errorMessage)
                    }
                }
            })
    }

    @JvmSynthetic
    private fun loginByQuickInternal(
        activity: Activity,
        callback: (JoypleResult<Void?>) -> Unit
    ) {
        // Chooses a quick-login path in a fixed order. Stored access and refresh tokens lead to
        // AUTO_LOGIN. Failing that, a previous login on this device shows the login UI. Otherwise
        // the PGS login state is checked: a successful result whose content is true or null logs
        // in with GOOGLE_PLAY, and anything else runs the existing-user check through
        // LoginByQuickInternalExistUserHandler.
        if (hasAccessToken(activity)) {
            //Autologin
            JoypleLogger.d("JoypleAuthService loginByQuick(AUTO_LOGIN)")

            login(activity, AuthType.AUTO_LOGIN, null) {
                callback(it)
            }
        } else if (isAlreadyLogin(activity)) {
            JoypleLogger.d("JoypleAuthService loginByQuick(isAlreadyLogin :: LoginUI)")
            loginByUI(activity, JoypleUIType.LOGIN_UI) {
                callback(it)
            }
        } else {
            //Check GooglePlay Login
            requestLoginStateByPGS(activity) { result ->
                if (result.isSuccess && result.content != false) {
                    //GooglePlay Login Success
                    login(
                        activity,
                        AuthType.GOOGLE_PLAY,
                        null
                    ) {
                        callback(it)
                    }
                } else {
                    //run login by Quick
                    checkExistUserWithJdid(
                        activity,
                        quickLoginUserCheckHandler(this, activity, callback)
                    )
                }
            }
        }
    }

    @JvmSynthetic
    internal fun loginWithToken(
        activity: Activity,
        authType: AuthType,
        idToken: String?,
        accessToken: String?,
        callback: (JoypleResult<Void?>) -> Unit
    ) {
        // Login from tokens the caller already holds; LoginWithTokenAction does the work and
        // LoginWithTokenErrorCallback reports failures. @JvmSynthetic hides this internal method
        // from Java callers.
        JoypleUtils.runApiWithErrData(activity,
            loginWithTokenRequest(idToken, accessToken, this, activity, authType, callback),
            loginWithTokenError(callback))
    }

    /**
     * @brief 자동 로그인 실행
     *
     * @param activity
     * Context
     */
    fun login(activity: Activity, callback: (JoypleResult<Void?>) -> Unit) {
        // Public automatic login with no extra data. It fails through the normal error path when
        // no usable stored token exists.
        login(activity, AuthType.AUTO_LOGIN, null, callback)
    }

    /**
     * @brief 이메일 로그인 실행
     *
     * @param activity
     * Context
     * @param email
     * 이메일
     * @param pw
     * 패스워드
     */
    fun loginWithEmail(
        activity: Activity,
        email: String?,
        pw: String?,
        callback: (JoypleResult<Void?>) -> Unit
    ) {
        // Credentials go under the bundle keys "email" and "pw" and travel to the LoginAction
        // through login's bundle parameter.
        val bundle = Bundle()
        bundle.putString("email", email)
        bundle.putString("pw", pw)
        JoypleLogger.d("JoypleAuthService loginWithEmail")
        login(activity, AuthType.EMAIL, bundle, callback)
    }

    /**
     * @brief 이메일 가입 후 로그인 실행
     *
     * @param activity
     * Context
     * @param email
     * 이메일
     * @param pw
     * 패스워드
     */
    fun loginWithJoin(
        activity: Activity,
        email: String?,
        pw: String?,
        callback: (JoypleResult<Void?>) -> Unit
    ) {
        // Same bundle layout as loginWithEmail, but with AuthType.JOIN, which creates an
        // AuthClientJoin, so registration and login happen in one call.
        val bundle = Bundle()
        bundle.putString("email", email)
        bundle.putString("pw", pw)
        JoypleLogger.d("JoypleAuthService loginWithJoin")
        login(activity, AuthType.JOIN, bundle, callback)
    }

    /**
     * @brief 로그인 타입과 토큰으로 로그인 실행
     *
     * @param activity
     * Context
     * @param authType
     * 로그인할 AuthType
     * @param idToken
     * 로그인할 AuthType에 대한 인증 토큰값
     */
    fun loginWithType(
        activity: Activity,
        authType: AuthType,
        idToken: String?,
        callback: (JoypleResult<Void?>) -> Unit
    ) {
        // The provider token goes under "sns_access_token", the same key linkServiceWithAuthType
        // uses when linking.
        val bundle = Bundle()
        bundle.putString("sns_access_token", idToken)
        login(activity, authType, bundle, callback)
    }

    /**
     * @brief 로그인 타입으로 로그인 실행
     *
     * @param activity
     * Context
     * @param authType
     * 로그인할 AuthType
     */
    fun loginWithType(activity: Activity, authType: AuthType, callback: (JoypleResult<Void?>) -> Unit) {
        JoypleLogger.d("JoypleAuthService loginWithType { $authType }")
        login(activity, authType, null, callback)
    }

    /**
     * @brief 조이플 로그아웃. 모든 서비스에서 사용가능
     *
     * @param activity
     * Context
     */
    fun logout(activity: Activity, callback: (JoypleResult<Void?>) -> Unit) {
        // Refuses with -540 when no session is open, before any client is touched.
        JoypleUtils.runApi(activity, {
            if (!JoypleSession.instance.isOpened) {
                throw JoypleException(-540, "This service requires login!!")
            }

            // Uses the client recorded in _currentAuthType. If that field is null or its client
            // was never created, getAuthClient throws -540 and the local state below is left
            // unchanged.
            getAuthClient(_currentAuthType).logout(activity!!)
            // Both fields are cleared only after the client logout returns. Clearing the ad-notice
            // flag lets the Korean ad-consent dialog show again in the next session.
            _currentAuthType = null
            _isShowKRAdPushUI = false

            JoypleResult.onSuccess(callback)
        }, logoutError(callback))
    }

    private fun timeStampToDate(timestamp: Long): String {
        // Formats with a Korean year-month-day pattern in the device's default time zone.
        val sdf = SimpleDateFormat("yyyy년 MM월 dd일", Locale.KOREA)
        // The input is in seconds and Date takes milliseconds. For example, 86400 becomes
        // 86,400,000 ms, which is 1970-01-02 in UTC.
        return sdf.format(Date(timestamp * 1000))
    }

    /**
     * @brief 고객센터 UI 실행
     *
     * @param activity
     * Context
     * @param customerField
     * 고객센터 UI에 표시될 유저 정보 필드명
     * @param customerValue
     * 고객센터 UI에 표시될 유저 정보
     */
    fun showCustomerServiceByUI(
        activity: Activity, customerField: String?,
        customerValue: String?, subTitle: String?, callback: (JoypleResult<Void?>) -> Unit
    ) {
        JoypleLogger.d("JoypleAuthService showCustomerServiceByUI 2")

        // Opens the customer-service screen. The field, value and subtitle go into
        // CustomerServiceIntentProvider, and the activity result is turned into the callback by
        // the success and error objects.
        JoypleUtils.runActivity(activity!!,
                    customerServiceRequest(activity, customerField, customerValue, subTitle),
                    customerServiceSuccess(callback),
                    customerServiceError(callback))
    }

    fun setCustomerServiceInfo(field: String?, customValue: String?, subTitle: String?) {
        // Only stores the values in JoypleGameInfoManager and opens no UI.
        JoypleGameInfoManager.GetInstance().setCustomerValue(field, customValue, subTitle)
    }

    /**
     * @brief 프로필 화면 실행
     *
     * @param activity
     * Context
     */
    fun showProfileByUI(activity: Activity, callback: (JoypleResult<JProfileUIState>) -> Unit) {
        JoypleLogger.d("JoypleAuthService showProfileByUI 2")
        // Opens the profile screen; ProfileResultCallback delivers a JProfileUIState when it
        // returns.
        JoypleUtils.runActivity(activity,
            profileRequest(activity),
            profileSuccess(callback),
            profileError(callback))
    }

    fun loginByQuick(activity: Activity, callback: (JoypleResult<Void?>) -> Unit) {
        // Wraps the caller's callback in LoginByQuickResultHandler, so every path in
        // loginByQuickInternal reports through that handler first.
        loginByQuickInternal(activity, quickLoginResultHandler(callback, activity, this))
    }

    /**
     * @brief 로그인 UI 출력, joypleUiType이 AUTO_LOGIN이고 AccessToken이 있으면 UI 없이 자동 로그인을 실행한다.
     *
     * @param activity
     * Context
     * @param joypleUiType
     * 출력할 UI 종류
     */
    fun loginByUI(activity: Activity, joypleUiType: JoypleUIType, callback: (JoypleResult<Void?>) -> Unit) {
        // Stored tokens with AUTO_LOGIN mean no UI is shown; the refresh-token login runs directly
        // instead.
        if (joypleUiType == JoypleUIType.AUTO_LOGIN && hasAccessToken(activity)) {
            login(activity!!, AuthType.AUTO_LOGIN, null, callback)
            return
        }

        // Opens the login screen and maps its result codes: 15010 is success with policy toasts,
        // 15012 is a cancel carrying error extras, and 15021 triggers the Facebook-only
        // restriction check.
        JoypleUtils.runActivity(activity!!,
            loginUIRequest(activity, joypleUiType),
            { resultCode, _, data ->

                when (resultCode) {
                    // Policy toasts are shown before success is reported; showPolicyToast clears
                    // each push flag once it has been shown.
                    15010 -> {
                        //Show Policy Toast while Push On
                        showPolicyToast(activity)
                        JoypleResult.onSuccess(callback)
                    }

                    15012 -> {
                        //CANCEL
                        val errorCode: Int = data?.extras?.getInt("error_code", -1) ?: -501
                        val errorMsg: String? = data?.extras?.getString("error_msg", "") ?: "USER_LOGIN_CANCELED"
                        val errorData: String = data?.extras?.getString("error_data", "") ?: ""

                        // A non-empty "error_data" must be valid JSON; otherwise the JSONObject
                        // constructor throws JSONException inside this result handler.
                        if (errorData.isNullOrEmpty()) {
                            JoypleResult.onError(callback, errorCode, errorMsg)
                        } else {
                            JoypleResult.onError(callback, errorCode, errorMsg, JSONObject(errorData))
                        }
                    }

                    15021 -> {
                        // Users who also have a non-Facebook link, or have no linked services at
                        // all, finish login normally.
                        if (!checkFacebookLoginRestriction()) {
                            JoypleResult.onSuccess(callback)
                            return@runActivity
                        }

                        // The link screen answers as it does after showFacebookRestrictionUI.
                        JoypleLoadingManager.GetInstance().setRunJoypleUI(true)
                        // Restricted users are sent to the restriction screen, and its result, not
                        // this login result, reaches the callback.
                        JoypleUtils.runActivity(activity, facebookRestrictionRequest(activity), facebookRestrictionSuccess(callback), facebookRestrictionError(callback))
                    }
                }
            },
            loginUIError(callback))
    }

    /**
     * @brief 조이플 Guest 계정 리셋
     *
     * @param activity
     * Context
     */
    fun resetGuest(activity: Activity, callback: (JoypleResult<Void?>) -> Unit) {
        // Allowed only for a logged-in guest. A non-guest is rejected with -500 before any server
        // call.
        JoypleUtils.runApi(activity, {
            if (!isLoggedIn()) {
                throw JoypleException(-540, "CLIENT_AUTO_LOGIN_FAIL")
            }
            if (!isGuestUser(activity)) {
                throw JoypleException(-500, "CLIENT_NOT_GUEST_USER")
            }

            // The server reset must succeed first; if throwException throws, local data and the
            // session are left untouched.
            val result = JoypleAccountAPINew.requestResetGuest()
            JoypleUtils.throwException(result)

            // Local account data is cleared and then the session is expired, so the next login
            // starts without the old guest's stored state.
            JoypleData.getInstance().clear()
            JoypleSession.instance.expires()
            JoypleResult.onSuccess(callback)
        }, resetGuestError(callback))
    }

    /**
     * @brief 조이플 계정과 로그인 타입으로 연동 실행
     *
     * @param activity
     * Context
     * @param authType
     * 연동할 AuthType. 사용가능한 AuthType 은 AuthType 정의참조
     * @param idToken
     * 연동할 AuthType에 대한 OAuth 2.0 인증 토큰값.
     */
    fun linkServiceWithAuthType(
        activity: Activity,
        authType: AuthType,
        idToken: String?,
        callback: (JoypleResult<Void?>) -> Unit
    ) {
        // Uses the same "sns_access_token" key as loginWithType, so the client reads the token the
        // same way when linking.
        val bundle = Bundle()
        bundle.putString("sns_access_token", idToken)

        linkService(activity!!, authType, bundle, callback)
    }


    /**
     * @brief 조이플 계정에 로그인 타입으로 연동 실행
     *
     * @param activity
     * Context
     * @param authType
     * 연동할 AuthType. 사용가능한 AuthType 은 AuthType 정의참조
     */
    fun linkServiceWithAuthType(activity: Activity, authType: AuthType, callback: (JoypleResult<Void?>) -> Unit) {
        linkService(activity!!, authType, null, callback)
    }

    /**
     * @brief 조이플 계정과 email로 연동 실행
     *
     * @param activity
     * Context
     * @param email
     * 이메일
     * @param pw
     * 패스워드
     */
    fun linkServiceWithEmail(
        activity: Activity,
        email: String?,
        pw: String?,
        callback: (JoypleResult<Void?>) -> Unit
    ) {
        val bundle = Bundle()
        bundle.putString("email", email)
        bundle.putString("pw", pw)

        linkService(activity, AuthType.EMAIL, bundle, callback)
    }

    /**
     * @brief 연동 UI 실행
     *
     * @param activity
     * Context
     */
    fun linkServiceWithGuestByUI(activity: Activity, callback: (JoypleResult<JProfileUIState>) -> Unit) {
        // Only a guest user may open the link screen. Anyone else gets -400 and no UI is shown.
        if (!isGuestUser(activity)) {
            JoypleLogger.e("JoypleAuthServicelinkServiceByUI API can be called only Guest")
            //Not found API resource path. API CALL ERROR
            JoypleResult.onError(callback, -400, "Not found API resource path.")
        } else {
            JoypleUtils.runActivity(activity!!,
                guestUIRequest(activity),
                guestUISuccess(callback),
                guestUIError(callback))
        }
    }

    /**
     * @brief 유저 상태 체크됨(유저존재 여부와 조이플 서비스 종류)
     *
     * @param activity
     * Context
     * @param callback
     * 유저 상태 체크 콜백
     */
    fun checkExistUserWithJdid(activity: Activity, callback: (JoypleResult<ExistUser>) -> Unit) {
        // The whole request runs in CheckExistUserWithJdidAction. Both login paths reach this
        // method, through -152 errors and through quick login with no stored state.
        JoypleUtils.runApi(activity,
            checkExistUserSuccess(callback),
            checkExistUserError(callback))
    }

    /**
     * @brief 로그인 되었는지 여부
     *
     * @return [Boolean] 로그인 되어있으면 true, 아니면 false
     */
    fun isLoggedIn(): Boolean {
        // The session state alone decides this; stored tokens in preferences are not consulted.
        return JoypleSession.instance.isOpened
    }

    /**
     * @brief 이전에 로그인한 적이 있는지 여부
     *
     * @param activity
     * Context
     */
    fun isAlreadyLogin(activity: Activity): Boolean {
        // A saved flag from preferences. It can be true while the session is closed, and
        // loginByQuickInternal uses that to choose the login UI.
        return JoypleSharedPreferenceManager.getAlreadyLoginStatus(activity)
    }

    /**
     * @brief 연동 해지
     *
     * @param activity
     * Context
     * @param authType
     * 서비스 연동해지할 계정
     */
    fun unLinkServiceWithAuthType(
        activity: Activity,
        authType: AuthType,
        callback: (JoypleResult<Void?>) -> Unit
    ) {
        // Requires an open session. The client may be created and initialised just for this call
        // if that type was never used before.
        JoypleUtils.runApiWithErrData(activity, {
            if (!isLoggedIn()) {
                throw JoypleException(-540, "CLIENT_NOT_LOGGED_IN")
            }

            getOrCreateAuthClient(activity, authType).unlinkService()
            JoypleResult.onSuccess(callback)

        }, unlinkError(callback))
    }

    /**
     * @brief Guest 계정 여부 체크
     *
     * @param activity
     * Context
     */
    fun isGuestUser(activity: Activity): Boolean {
        //AccessToken 없음
        if (!hasAccessToken(activity)) {
            // Side effect: with no stored tokens, the saved guest flag is rewritten to false, so a
            // stale true never outlives the tokens.
            JoypleSharedPreferenceManager.setIsGuest(activity, false)
            return false
        }

        return JoypleSharedPreferenceManager.getIsGuest(activity)
    }

    /**
     * @brief 현재 AccessToken 가져오기
     *
     * @return [String] AccessToken
     */
    fun getAccessToken(): String {
        // Returns "" instead of a stale session token while not logged in; getRefreshToken below
        // follows the same rule.
        if (isLoggedIn()) {
            return JoypleSession.instance.accessToken
        }
        return ""
    }

    /**
     * @brief 현재 RefreshToken 가져오기
     *
     * @return [String] RefreshToken
     */
    fun getRefreshToken(): String {
        if (isLoggedIn()) {
            return JoypleSession.instance.refreshToken
        }
        return ""
    }

    /**
     * @brief AccessToken 존재여부 체크
     *
     * @param activity
     * Context
     */
    fun hasAccessToken(activity: Activity): Boolean {
        // Both tokens must be stored. A stored access token with an empty refresh token counts as
        // no token.
        return !ObjectUtils.isEmpty(JoypleSharedPreferenceManager.getAccessToken(activity)) &&
                !ObjectUtils.isEmpty(JoypleSharedPreferenceManager.getRefreshToken(activity))
    }

    /**
     * @brief IDP 로그인만 실행 (조이플 계정 연동 없이)
     *
     * @param activity
     * Context
     * @param authType
     * 로그인할 AuthType. 사용가능한 AuthType 은 AuthType 정의참조
     */
    fun onlyIDPLogin(activity: Activity, authType: AuthType, callback: (JoypleResult<Void?>) -> Unit) {
        // Runs only the provider's own login. No session check is made and _currentAuthType is not
        // changed.
        JoypleUtils.runApi(activity, {
            getOrCreateAuthClient(activity, authType).onlyIDPLogin(activity)
            JoypleResult.onSuccess(callback)
        }, onlyIDPLoginError(callback))
    }

    fun getOrCreateAuthClient(activity: Activity, authType: AuthType): AuthClient {
        // Lazily creates, initialises and caches one client per AuthType. Every later call for
        // that type reuses the same instance.
        var authClient = _authClientMap[authType]
        if (authClient == null) {
            authClient = createAuthClient(authType)

            // init receives the activity of the first call that needs this type; later calls with
            // other activities do not re-initialise.
            val result = authClient.init(activity)

            // A failed init throws before put, so the broken client is not cached and the next
            // call retries creation.
            JoypleUtils.throwException(result)
            _authClientMap.put(authType, authClient)
        }
        return authClient
    }


    private fun linkService(
        activity: Activity, authType: AuthType, extraData: Bundle?,
        callback: (JoypleResult<Void?>) -> Unit
    ) {
        // Requires an open session. Extra data such as a token or credentials is applied before
        // linkService, so the client sees it during the link.
        JoypleUtils.runApi(activity,{
            if (!isLoggedIn()) {
                throw JoypleException(-540, "CLIENT_NOT_LOGGED_IN")
            }

            val authClient = getOrCreateAuthClient(activity, authType)

            if (extraData != null) {
                authClient.setExtraData(extraData)
            }

            authClient.linkService(activity)
            // Becomes the active type only after linkService returns without throwing; on failure
            // the previous value stays.
            _currentAuthType = authType

            JoypleResult.onSuccess(callback)
        }, { errorCode, errorMessage ->

            // 계정 확인이 필요한 경우 이후 requestVerifyAccount/requestMergeAccount에서 사용
            if (errorCode == -122 || errorCode == -121) {
                // The error is still reported. The stored type only makes the follow-up verify and
                // merge calls possible.
                _verifyAccountAuthType = authType
            }
            JoypleResult.onError(callback, errorCode, errorMessage)
        })
    }

    /**
     * @brief 선택한 userKey로 계정 통합 요청
     *
     * @param selectedUserKey
     * 계정통합유저 userKey
     */
    fun requestMergeAccount(activity: Activity, selectedUserKey: String?, callback: (JoypleResult<Void?>) -> Unit) {
        JoypleUtils.runApi(activity, {
            // Must follow a link failure that recorded _verifyAccountAuthType, and a successful
            // requestVerifyAccount that stored a userkey.
            if (_verifyAccountAuthType == null) {
                throw JoypleException(-500, "LinkServiceWithAuthType() API Must be called first")
            }

            if (selectedUserKey.isNullOrEmpty() || _verifiedUserkey.isEmpty()) {
                throw JoypleException(-540, "selectedUserKey or verifiedUserkey is empty")
            }

            // If the merge throws, the verified key and both auth-type fields keep their values,
            // so the merge can be retried.
            getAuthClient(_verifyAccountAuthType).requestMergeAccount(selectedUserKey, _verifiedUserkey)
            _verifiedUserkey = ""
            // After a merge the linked provider becomes the active client, and the verification
            // state is consumed.
            _currentAuthType = _verifyAccountAuthType
            _verifyAccountAuthType = null

            JoypleResult.onSuccess(callback)

        }, requestMergeAccountError(callback))
    }

    /**
    * @brief 계정확인 API
    *
    */
    fun requestVerifyAccount(activity: Activity, callback: (JoypleResult<JSONObject?>) -> Unit) {
        JoypleUtils.runApi(activity, {
            if (_verifyAccountAuthType == null) {
                throw JoypleException(-500, "LinkServiceWithAuthType() API Must be called first")
            }
            // Calls the client of the type that failed to link, not the current login type.
            val result = getAuthClient(_verifyAccountAuthType).requestVerifyAccount()
            // optString returns "" when "userkey" is missing, and a null result also gives "", so
            // either case makes a later requestMergeAccount fail with -540.
            _verifiedUserkey = result?.optString("userkey") ?: ""
            JoypleResult.onSuccess(callback, result)
        }, verifyAccountError(callback))
    }

    /**
    * @brief 조이플 또는 이메일 계정이 필요한 추가 기능 수행 API
    *
    */
    fun managementEmailAccount(activity: Activity, operationType: EmailOperationType, email: String?, password: String?, callback: (JoypleResult<Void?>) -> Unit) {
        JoypleLogger.d( "JoypleAuthService managementEmailAccount 2"
        )
        // operationType selects what ManagementEmailAccountAction does with the email and
        // password.
        JoypleUtils.runApi(activity, managementEmailRequest(operationType, password, email, callback), managementEmailError(callback))
    }

    /**
    * @brief 게스트 계정 존재 여부 체크 API
    *
    */
    fun checkExistGuest(activity: Activity, callback: (result: JoypleResult<Boolean>) -> Unit) {
        // The whole check lives in CheckExistGuestAction, which reports a Boolean.
        JoypleUtils.runApi(activity,
            checkExistGuestSuccess(callback),
            checkExistGuestError(callback)
        )
    }

    fun getIDPImageURL(activity: Activity, authType: AuthType, callback: (result: JoypleResult<String?>) -> Unit ) {
        JoypleUtils.runApi(activity,{
            // Creates and initialises the provider's client if needed, just to read its image URL.
            val idpImageUrl = getOrCreateAuthClient(activity, authType).getIdpImageUrl(activity)
            JoypleResult.onSuccess(callback, idpImageUrl)
        }, idpImageUrlError(callback))
    }

    fun requestLoginStateByPGS(activity: Activity, callback: (result: JoypleResult<Boolean>) -> Unit ) {
        JoypleLogger.d( "JoypleAuthService requestLoginStateByPGS 2")
        // The PGS state request runs in RequestLoginStateByPgsAction. loginByQuickInternal reads
        // its Boolean content to decide on GOOGLE_PLAY login.
        JoypleUtils.runApi(activity, loginStateRequest(activity, callback), loginStateError(callback))
    }

    fun withdraw(activity: Activity, callback: (result: JoypleResult<Void?>) -> Unit) {
        // Same preconditions as logout: an open session and a created client for _currentAuthType,
        // or -540.
        JoypleUtils.runApi( activity,{
                if (!JoypleSession.instance.isOpened) {
                    throw JoypleException(-540, "This service requires login!!")
                }
                getAuthClient(_currentAuthType).withdraw(activity)
                _currentAuthType = null;

                JoypleResult.onSuccess(callback)

        }, withdrawError(callback)
        )
    }

    fun revokeWithdrawal(activity: Activity, uid: String, callback: (result: JoypleResult<Void?>) -> Unit) {
        // The uid is handed to RevokeWithdrawalAction together with this service and the activity.
        JoypleUtils.runApi(activity,
            revokeWithdrawalApi(uid, callback, this, activity),
            revokeWithdrawalApiError(callback)
        )
    }

    fun requestUserCountryCode(activity: Activity, callback: IJoypleResultCallback<String>) {
        // A country code is needed only when country selection and policy-on-sign-up are both
        // enabled; otherwise success with "" is returned.
        if (JoypleGameInfoManager.GetInstance().isRequiredCountrySelect && JoypleGameInfoManager.GetInstance().isShowPolicyOnSignUp) {
            // Lookup order: the value cached in JoypleGameInfoManager, then the local user's
            // country code, then a server request.
            val userCountryCode = JoypleGameInfoManager.GetInstance().getUserCountryCode()

            if (userCountryCode.isNotEmpty()) {
                callback.onResult(JoypleResult.GetSuccessResult(userCountryCode))
                return
            }

            val localUser: JoypleUser? = Profile.localUser
            val localUserCountryCode = localUser?.userCountryCode ?: ""

            // A code found on the local user is written back to the cache, so the next call
            // returns at the first step.
            if (localUserCountryCode.isNotEmpty()) {
                JoypleGameInfoManager.GetInstance().setUserCountryCode(localUserCountryCode)
                callback.onResult(JoypleResult.GetSuccessResult(localUserCountryCode))
            }
            else {
                // Only reached when both cached sources are empty; RequestUserCountryCodeAction
                // fetches the code and reports it.
                JoypleUtils.runApi(
                    activity,
                    countryCodeRequest(callback),
                    countryCodeError(callback)
                )
            }
        }
        else {
            callback.onResult(JoypleResult.GetSuccessResult(""))
        }
    }

    /**
     * Aniplex 연동 상태 웹뷰 표시
     */
    fun showWebviewWithAniplex(
        activity: Activity,
        callback: (result: JoypleResult<Void?>) -> Unit
    ) {
        // Requires stored tokens, although the Authorization header below is built from the
        // session's tokens.
        if (!hasAccessToken(activity)) {
            JoypleResult.onError(callback, -540, "AccessToken is Empty")
            return
        }
        // Link-status page on the account server, with the current language appended as the "lan"
        // query parameter.
        val url = (JoypleServer.getInstance().accountServerUrl + "/v2/aniplex-online/link/status"
                + "?lan=" + JoypleGameInfoManager.GetInstance().joypleLanguage)
        // The header combines the client secret with the session's access and refresh tokens.
        val authorization: String = HttpRequest.createAuthorizationHeaderValues(
            JoypleGameInfoManager.GetInstance().getClientSecret(),
            JoypleSession.instance.accessToken,
            JoypleSession.instance.refreshToken,
            ""
        )

        // The device info header goes with the Authorization header to the web view request.
        val headers: MutableMap<String?, Any?> = HashMap<String?, Any?>()
        headers["Authorization"] = authorization
        headers["Device-Info"] = DeviceUtilsManager.GetInstance().getEntireDeviceInfo()
        JoypleWebViewManager.GetInstance().showWebView(
            activity,
            true,
            false,
            url,
            "",
            headers
        ) { result ->
            callback(result)
        }
    }
    fun showFacebookRestrictionUI(activity: Activity, callback: (JoypleResult<Void?>) -> Unit) {
        // Users not limited to a Facebook-only link get success at once and see no dialog.
        if (!checkFacebookLoginRestriction()) {
            JoypleResult.onSuccess(callback)
            return
        }

        val title =
            LanguageDataAdapter.GetInstance().getLocalizeString("facebook_sign_in_termination_notice")
        val message =
            LanguageDataAdapter.GetInstance().getLocalizeString("facebook_sign_in_termination_message")
        val positiveButtonMsg =
            LanguageDataAdapter.GetInstance().getLocalizeString("facebook_registration_confirm")

        // Back cannot close this dialog, so the only way on is the button that opens the
        // restriction screen.
        JoypleDialog.Builder(activity).setAllowBackPress(false).setTitle(title).setMainContent(message)
            .setPositiveButton(positiveButtonMsg) { _: DialogInterface?, _: Int ->
                JoypleUtils.runActivity(activity, facebookRestrictionRequest(activity), facebookRestrictionSuccess(callback), facebookRestrictionError(callback))
            }.create().show()
    }

    private fun showRevokeWithdrawalFlow(activity: Activity, resultCode: Int,
                                         errorMsg: String, errorData: JSONObject?,
                                         authType: AuthType,
                                         callback: (JoypleResult<Void?>) -> Unit) {
        // Builds a dialog from the withdrawal error data. If a required field is missing, it
        // reports -611 instead of the original error.
        val localizeManager = LanguageDataAdapter.GetInstance()

        // -221 and -222 show the recovery guide with the uid and deactivation date. -127 shows the
        // cancel-withdrawal dialog.
        if (resultCode == -222 || resultCode == -221) {
            val info = localizeManager.getLocalizeString("auth_withdrawn_account_recovery_guide")
            // optString gives "" for a missing key, and a null errorData also gives "", so the
            // emptiness check below covers all three cases.
            val date = errorData?.optString("deactivation_date") ?: ""

            if (date.isEmpty()) {
                JoypleResult.onError(callback, -611, "JOYPLE_SERVER_JSON_PARSE_ERROR")
                return
            }

            // The uid arrives encrypted and is decrypted with the game's crypto info.
            val cryptoInfo = JoypleGameInfoManager.GetInstance().getCryptoInfo()

            val decryptUid =
                errorData?.optString("uid")?.let { CryptoUtil.AesDecryptWithCryptoInfo(it, cryptoInfo) }
            // Keeps the text before the first ":". For example "12345:x" becomes "12345". With no
            // ":" the result is "", because of the missingDelimiterValue argument.
            val uid = decryptUid?.substringBefore(":", "") ?: ""

            // 첫 번째 {}는 uid, 두 번째 {}는 날짜로 치환
            val info2 = info.replaceFirst("{}", uid).replaceFirst("{}", date)

            // The positive button cannot be cancelled. Both buttons end by reporting the original
            // error, with errorData, to the caller.
            JoypleDialog.Builder(activity)
                .setTitle(localizeManager.getLocalizeString("auth_withdrawn_account_info_title"))
                .setMainContent(info2)
                .setPositiveCancelable(false)
                .setPositiveButton(localizeManager.getLocalizeString("ui_customer_title")) { _: DialogInterface?, _: Int ->
                    JoypleUtils.resetAsyncJoypleUI()
                    // The customer-service screen opens first, and the original error is reported
                    // only when that screen returns.
                    Joyple.Auth.ShowCustomerServiceByUI(activity, "", "", "") {
                        JoypleResult.onError(callback, resultCode, errorMsg, errorData)
                    }
                }
                .setNegativeButton {_: DialogInterface, _: Int ->
                    JoypleResult.onError(callback, resultCode, errorMsg, errorData)
                }.create().show()
        }
        else if (resultCode == -127) {
            // The -127 case needs the plain uid and purge_date; neither is decrypted here.
            val info = localizeManager.getLocalizeString("auth_withdrawn_account_status_guide")
            val uid = errorData?.optString("uid") ?: ""
            val date = errorData?.optString("purge_date") ?: ""

            if (uid.isEmpty() || date.isEmpty()) {
                JoypleResult.onError(callback,
                    -611,
                    "JOYPLE_SERVER_JSON_PARSE_ERROR")
                return
            }

            // replace swaps every "{}" for the date, unlike the replaceFirst pair in the branch
            // above.
            val title = info.replace("{}", date)
            val uidStr = uid

            // Cancel withdrawal runs RevokeWithdrawalFlowAction with the uid and the auth type
            // that failed. The negative button reports the original error.
            JoypleDialog.Builder(activity)
                .setTitle(localizeManager.getLocalizeString("auth_withdrawal_cancel"))
                .setMainContent(title)
                .setPositiveButton(localizeManager.getLocalizeString("auth_withdrawal_cancel")) { dialog: DialogInterface?, which: Int ->
                    JoypleUtils.runApi( activity, revokeWithdrawalRequest(uidStr, activity, localizeManager, callback, this, authType), revokeWithdrawalError(activity, callback) )

                }.setNegativeButton { dialog: DialogInterface?, which: Int ->
                    JoypleResult.onError(callback, resultCode, errorMsg, errorData)
                }.create().show()
        }
    }

    fun showKRAgreeAdPushUI(activity: Activity, callback: (JoypleResult<Void>) -> Unit) {
        // Needs a loaded profile. Success without a dialog is returned when the notice was already
        // shown this session or the profile has no ad-information policy.
        val profile: JoypleProfile? = Profile.profile

        if (profile == null) {
            JoypleResult.onError(callback, -540, "This service requires login!!")
            return
        }

        val adInfoPolicy = profile.adInformaionPolicy

        if (_isShowKRAdPushUI || adInfoPolicy == null) {
            JoypleResult.onSuccess(callback)
            return
        }

        // The Korean notice is filled with the game name, the formatted consent date and the
        // withdrawal instructions from the policy.
        val msg = """
안녕하세요. ${adInfoPolicy.gameName}입니다.

"정보통신망 이용촉진 및 정보보호 등에 관한 법률 제 50조 제 8항"에 의거하여 광고성 정보 수신 동의 사실을 매 2년마다 안내 드립니다.

※수신동의 일자 : ${timeStampToDate(adInfoPolicy.agreeDate)}

※수신동의 철회 방법
${adInfoPolicy.withdrawalPosition}
""".trimIndent()

        // Confirming calls the periodic ad-push status update, sets the shown flag and reports
        // success.
        val ad_dialog = JoypleDialog.Builder(activity)
                .setTitle("광고성 정보 수신 동의 확인 안내")
                .setMainContent(msg)
                .setPositiveButton("확인") { dialog: DialogInterface?, which: Int ->
                    JoypleMessageService.instance.updateAdPushStatusByRegularly()
                    _isShowKRAdPushUI = true
                    JoypleResult.onSuccess(callback)
                }.create()
        // Back counts as confirmation and also reports success, once, as the key is released.
        // Returning false lets the dialog's default back handling continue.
        ad_dialog.setOnKeyListener { dialogInterface, keyCode, keyEvent ->
            if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.action == KeyEvent.ACTION_UP) {
                JoypleMessageService.instance.updateAdPushStatusByRegularly()
                _isShowKRAdPushUI = true
                JoypleResult.onSuccess(callback)
            }

            return@setOnKeyListener false
        }
        ad_dialog.show()
    }

    fun addChineseRealName(
        activity: Activity,
        name: String?,
        idNumber: String?,
        callback: (result: JoypleResult<String?>) -> Unit
    ) {
        // Every Chinese real-name call here is a direct pass-through to _chinaImpl with the same
        // arguments and callback.
        _chinaImpl.addChineseRealName(activity, name, idNumber, callback)
    }

    fun checkDuplicateExistChineseIDNumber(
        activity: Activity,
        idNumber: String?,
        callback: (result: JoypleResult<JoypleChineseRealNameInfo?>) -> Unit
    ) {
        _chinaImpl.checkDuplicateExistChineseIDNumber(activity, idNumber, callback)
    }

    fun checkExistChineseRealName(
        activity: Activity,
        callback: (result: JoypleResult<JoypleChineseRealNameInfo?>) -> Unit
    ) {
        _chinaImpl.checkExistChineseRealName(activity, callback)
    }


    /**
     * @brief 실명 인증 UI 실행
     *
     * @param activity
     * Context
     */
    fun showChineseRealNameAuthUI(
        activity: Activity,
        callback: (result: JoypleResult<Void?>) -> Unit
    ) {
        _chinaImpl.showChineseRealNameAuthUI(activity, callback)
    }

    fun showPolicyToast(activity: Activity) {
        // Toasts are skipped when the caller is a ComposeMainActivity.
        if (activity !is ComposeMainActivity) {
            // Each flag is shown at most once: after its toast it is set to false. The first
            // argument of getPushToastMessage is true for the night toast and false for the ad
            // toast.
            val pushNight = JoypleGameInfoManager.GetInstance().nightPush
            if (pushNight) {
                MessageUtils.toast(
                    activity,
                    JoypleUtils.getPushToastMessage(
                        true,
                        JoypleGameInfoManager.GetInstance().policyCompany,
                        true
                    )
                )
                JoypleGameInfoManager.GetInstance().nightPush = false
            }
            val pushAd = JoypleGameInfoManager.GetInstance().adPush
            if (pushAd) {
                MessageUtils.toast(
                    activity,
                    JoypleUtils.getPushToastMessage(
                        false,
                        JoypleGameInfoManager.GetInstance().policyCompany,
                        true
                    )
                )
                JoypleGameInfoManager.GetInstance().adPush = false
            }
        }
    }

    /**
     * PickImageAndUpdateProfileAction does the picking and the upload; preconditions are checked
     * only in updateProfileImage.
     */
    private fun pickImageAndUpdateProfile(
        activity: Activity,
        callback: (JoypleResult<JSONObject?>) -> Unit
    ) {
        JoypleUtils.runApi(activity,
            pickImageRequest(activity, callback),
            pickImageError(callback))
    }

    fun updateProfileImage(activity: Activity, callback: (JoypleResult<JSONObject?>) -> Unit) {
        JoypleLogger.d( "JoypleAuthService updateProfileImage 2")
        // Both an open session and the declared file provider are required; otherwise -699 is
        // returned before any permission or picker.
        if (JoypleSession.instance.isOpened && checkJoypleProvider(activity)) {
            // The runtime READ_EXTERNAL_STORAGE request is made only on API 23 exactly; every
            // other version goes straight to the picker.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
                Joyple.AndroidPermission.RequestPermission(
                    activity, "READ_EXTERNAL_STORAGE"
                ) { result ->
                    if (!result.isSuccess) {
                        JoypleResult.onError(callback, result.errorCode, result.errorMessage)
                        return@RequestPermission
                    }

                    // A successful permission call whose status is not USER_ALLOWED, including a
                    // null content, counts as denied and gives -604.
                    if (result.content?.permissionStatus != PermissionStatus.USER_ALLOWED) {
                        JoypleResult.onError(callback, -604, "Permission Denied")
                        return@RequestPermission

                    }

                    pickImageAndUpdateProfile(activity, callback)
                }
            } else {
                pickImageAndUpdateProfile(activity, callback)
            }
        } else {
            JoypleResult.onError(
                callback,
                -699,
                "Session is not opened || Joyple File Provider is not found"
            )
        }
    }

    // Each job's steps are small function objects in this package; these build them.
    private fun loginRequest(authType: AuthType, service: JoypleAuthService, activity: Activity, bundle: Bundle?, callback: (JoypleResult<Void?>) -> Unit) = LoginAction(authType, service, activity, bundle, callback)
    /**
     * Each factory only binds its arguments into a new object; the work happens when JoypleUtils
     * or the caller invokes it.
     */
    private fun loginUserCheckHandler(service: JoypleAuthService, activity: Activity, callback: (JoypleResult<Void?>) -> Unit) = LoginExistUserResultHandler(service, activity, callback)
    private fun quickLoginUserCheckHandler(service: JoypleAuthService, activity: Activity, callback: (JoypleResult<Void?>) -> Unit) = LoginByQuickInternalExistUserHandler(service, activity, callback)
    private fun quickLoginResultHandler(callback: (JoypleResult<Void?>) -> Unit, activity: Activity, service: JoypleAuthService) = LoginByQuickResultHandler(callback, activity, service)
    private fun loginWithTokenRequest(accessToken: String?, refreshToken: String?, service: JoypleAuthService, activity: Activity, authType: AuthType, callback: (JoypleResult<Void?>) -> Unit) = LoginWithTokenAction(accessToken, refreshToken, service, activity, authType, callback)
    private fun loginWithTokenError(callback: (JoypleResult<Void?>) -> Unit) = LoginWithTokenErrorCallback(callback)
    private fun logoutError(callback: (JoypleResult<Void?>) -> Unit) = LogoutErrorCallback(callback)
    private fun withdrawError(callback: (JoypleResult<Void?>) -> Unit) = WithdrawErrorHandler(callback)
    private fun customerServiceRequest(activity: Activity, nickName: String?, serverName: String?, userFieldsJson: String?) = CustomerServiceIntentProvider(activity, nickName, serverName, userFieldsJson)
    private fun customerServiceSuccess(callback: (JoypleResult<Void?>) -> Unit) = CustomerServiceResultCallback(callback)
    private fun customerServiceError(callback: (JoypleResult<Void?>) -> Unit) = CustomerServiceErrorCallback(callback)
    private fun profileRequest(activity: Activity) = ProfileIntentProvider(activity)
    private fun profileSuccess(callback: (JoypleResult<JProfileUIState>) -> Unit) = ProfileResultCallback(callback)
    private fun profileError(callback: (JoypleResult<JProfileUIState>) -> Unit) = ProfileErrorCallback(callback)
    private fun loginUIRequest(activity: Activity, uiType: JoypleUIType) = LoginByUIIntentFactory(activity, uiType)
    private fun loginUIError(callback: (JoypleResult<Void?>) -> Unit) = LoginByUIErrorCallback(callback)
    private fun resetGuestError(callback: (JoypleResult<Void?>) -> Unit) = ResetGuestErrorCallback(callback)
    private fun guestUIRequest(activity: Activity) = LinkServiceWithGuestByUIAction(activity)
    private fun guestUISuccess(callback: (JoypleResult<JProfileUIState>) -> Unit) = LinkServiceWithGuestByUIResultHandler(callback)
    private fun guestUIError(callback: (JoypleResult<JProfileUIState>) -> Unit) = LinkServiceWithGuestByUIErrorHandler(callback)
    private fun checkExistUserSuccess(callback: (JoypleResult<ExistUser>) -> Unit) = CheckExistUserWithJdidAction(callback)
    private fun checkExistUserError(callback: (JoypleResult<ExistUser>) -> Unit) = CheckExistUserWithJdidErrorHandler(callback)
    private fun checkExistGuestSuccess(callback: (JoypleResult<Boolean>) -> Unit) = CheckExistGuestAction(callback)
    private fun checkExistGuestError(callback: (JoypleResult<Boolean>) -> Unit) = CheckExistGuestErrorHandler(callback)
    private fun unlinkError(callback: (JoypleResult<Void?>) -> Unit) = UnlinkServiceErrorHandler(callback)
    private fun onlyIDPLoginError(callback: (JoypleResult<Void?>) -> Unit) = OnlyIdpLoginErrorCallback(callback)
    private fun requestMergeAccountError(callback: (JoypleResult<Void?>) -> Unit) = RequestMergeAccountErrorCallback(callback)
    private fun verifyAccountError(callback: (JoypleResult<JSONObject?>) -> Unit) = RequestVerifyAccountErrorCallback(callback)
    private fun managementEmailRequest(operationType: EmailOperationType, password: String?, email: String?, callback: (JoypleResult<Void?>) -> Unit) = ManagementEmailAccountAction(operationType, password, email, callback)
    private fun managementEmailError(callback: (JoypleResult<Void?>) -> Unit) = ManagementEmailAccountErrorCallback(callback)
    private fun idpImageUrlError(callback: (JoypleResult<String?>) -> Unit) = GetIdpImageUrlErrorHandler(callback)
    private fun loginStateRequest(activity: Activity, callback: (JoypleResult<Boolean>) -> Unit) = RequestLoginStateByPgsAction(activity, callback)
    private fun loginStateError(callback: (JoypleResult<Boolean>) -> Unit) = RequestLoginStateByPgsErrorCallback(callback)
    private fun revokeWithdrawalApi(uid: String, callback: (JoypleResult<Void?>) -> Unit, service: JoypleAuthService, activity: Activity) = RevokeWithdrawalAction(uid, callback, service, activity)
    private fun revokeWithdrawalApiError(callback: (JoypleResult<Void?>) -> Unit) = RevokeWithdrawalErrorCallback(callback)
    /**
     * Unlike the other factories, this returns a plain lambda that calls revokeWithdrawal on an
     * action created once, so runApi receives a () -> Unit block.
     */
    private fun revokeWithdrawalRequest(uid: String, activity: Activity, localize: LanguageDataAdapter, callback: (JoypleResult<Void?>) -> Unit, service: JoypleAuthService, authType: AuthType): () -> Unit =
        RevokeWithdrawalFlowAction(uid, activity, localize, callback, service, authType).let { action -> { action.revokeWithdrawal() } }
    private fun revokeWithdrawalError(activity: Activity, callback: (JoypleResult<Void?>) -> Unit) = RevokeWithdrawalErrorHandler(activity, callback)
    private fun countryCodeRequest(callback: IJoypleResultCallback<String>) = RequestUserCountryCodeAction(callback)
    private fun countryCodeError(callback: IJoypleResultCallback<String>) = RequestUserCountryCodeErrorCallback(callback)
    private fun facebookRestrictionRequest(activity: Activity) = FacebookRestrictionIntentProvider(activity)
    private fun facebookRestrictionSuccess(callback: (JoypleResult<Void?>) -> Unit) = FacebookRestrictionResultCallback(callback)
    private fun facebookRestrictionError(callback: (JoypleResult<Void?>) -> Unit) = FacebookRestrictionErrorCallback(callback)
    private fun pickImageRequest(activity: Activity, callback: (JoypleResult<JSONObject?>) -> Unit) = PickImageAndUpdateProfileAction(activity, callback)
    private fun pickImageError(callback: (JoypleResult<JSONObject?>) -> Unit) = PickImageAndUpdateProfileErrorCallback(callback)
}
