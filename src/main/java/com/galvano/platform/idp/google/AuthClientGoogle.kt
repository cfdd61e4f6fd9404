/*
 * Signs a user in with Google Sign-In and keeps the resulting ID token, account id and photo URL
 * for the platform's account calls. init must succeed first, because it builds the
 * GoogleSignInClient from the web client id configured for this auth type. Both idpAutoLogin
 * (silent sign-in) and idpLogin (the sign-in intent, through a proxy activity) use that client.
 * Each login waits on a MutexLock until handleGoogleSignInAccount stores the account or turns the
 * failure into an error code. setExtraData can supply an external token instead, and authExpires
 * signs out and clears the token on a worker thread.
 */
package com.galvano.platform.idp.google

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.google.android.gms.auth.GoogleAuthUtil
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import com.galvano.platform.account.exception.JoypleException
import com.galvano.platform.account.idp.AuthClient
import com.galvano.platform.common.JoypleGameInfoManager
import com.galvano.platform.common.core.AuthType
import com.galvano.platform.common.core.JoypleProxyActivity
import com.galvano.platform.common.core.JoypleResult
import com.galvano.platform.common.core.JoypleSharedPreferenceManager
import com.galvano.platform.common.core.JoypleThreadManager
import com.galvano.platform.common.log.JoypleLogger
import com.galvano.platform.common.utils.ApplicationUtils
import com.galvano.platform.common.utils.MutexLock
import com.galvano.platform.common.utils.ObjectUtils
import java.util.HashMap

class AuthClientGoogle : AuthClient() {

    companion object {
        private const val TAG = "AuthClientGoogle"
    }

    // values
    private lateinit var _activity: Activity
    /**
     * Set only by a successful init; idpAutoLogin, idpLogin and authExpires read it, so calling
     * them before that throws UninitializedPropertyAccessException.
     */
    private lateinit var _googleSignInClient: GoogleSignInClient

    /**
     * Holds the ID token from sign-in, or the sns_access_token given to setExtraData;
     * getAccountInfo sends it and authExpires passes it to GoogleAuthUtil.clearToken.
     */
    private var _googleAccessToken = ""
    private var _googleUserId = ""
    private var _googleImageUrl = ""
    /**
     * Set by setExtraData to whether a non-empty external token was given.
     */
    private var _hasExternalToken = false
    /**
     * Guards init so the client is built once; it stays false after any failed init, so a later
     * call retries from the start.
     */
    private var _isInit = false

    /**
     * Example: a provider entry with no authProviderId, or no entry at all, gives an empty
     * webClientId and the -533 fail result, so init stops before building a client.
     */
    private fun getGoogleSignInClient(activity: Activity): JoypleResult<GoogleSignInClient> {
        val info = JoypleGameInfoManager.GetInstance().getAuthProvider(authType)
        val webClientId = info?.authProviderId ?: ""

        if(webClientId.isEmpty()) {
            return JoypleResult.GetFailResult(-533,"Google authorization setting error.(or webClientId is null)")
        }
        // Requests an ID token for that web client id plus the e-mail scope; that ID token is what
        // ends up in _googleAccessToken.
        val googleSignInOptions = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(webClientId)
            .requestEmail()
            .build()

        return JoypleResult.GetSuccessResult(GoogleSignIn.getClient(activity, googleSignInOptions))
    }

    /**
     * Shared by silent and interactive login: it stores the account fields on success, or throws
     * JoypleException, which the caller turns into the lock's fail result.
     */
    private fun handleGoogleSignInAccount(task: Task<GoogleSignInAccount>) {
        try {
            // getResult rethrows a failed task's ApiException, which lands in the catch below.
            val signInResult: GoogleSignInAccount = task.getResult(ApiException::class.java)!!

            // Missing values are stored as empty strings rather than null.
            _googleAccessToken = signInResult.idToken ?: ""
            _googleUserId = signInResult.id ?: ""
            _googleImageUrl = signInResult.photoUrl?.toString() ?: ""

        } catch (e: ApiException) {
            JoypleLogger.d("$TAG Google SignInResult : failed code = ${e.statusCode}")
            var errorCode = -528
            var errorMsg: String = "Google Auth Error (${e.statusCode})"

            // Only SIGN_IN_CANCELLED maps to -501; any other status code becomes -528 with the
            // code in the message, e.g. status 8 gives "Google Auth Error (8)".
            if (GoogleSignInStatusCodes.SIGN_IN_CANCELLED == e.statusCode) {
                errorCode = -501
                errorMsg = "User canceled log in."
            }

            throw JoypleException(errorCode, errorMsg)
        }
    }

    //region :: AuthClient
    override val authType: AuthType
        get() {
            return AuthType.GOOGLE
        }

    override val isAccountChangeable: Boolean
        get() {
            return true
        }

    override val isAccountLinkable: Boolean
        get() {
            return true
        }

    override fun getIdpUserId(): String {
            return _googleUserId
        }

    override val idpImageUrl: String
        get() {
            return _googleImageUrl
        }

    override fun notifySessionStatus() {
        JoypleSharedPreferenceManager.setLoginType(JoypleGameInfoManager.GetInstance().mainContext, authType)
    }

    override fun init(activity: Activity): JoypleResult<Void?> {
        // Later calls return success without storing the new activity, so _activity stays the one
        // from the first successful init.
        if (_isInit) return JoypleResult.GetSuccessResult()

        // These run before the library check, so even a failed init records the activity and
        // clears the token.
        _activity = activity
        _googleAccessToken = ""

        // Fails with -516 when the Google sign-in library is not available, before any client is
        // built.
        if (false == ApplicationUtils.existsGoogleLib()) {
            return JoypleResult.GetFailResult(-516, "Not Find Google library...")
        }

        // google sign in client 생성
        val getClientResult: JoypleResult<GoogleSignInClient> = getGoogleSignInClient(activity)

        if (false == getClientResult.isSuccess) {
            // Passes the failure from getGoogleSignInClient, such as -533, through unchanged.
            return JoypleResult.GetFailResult(getClientResult)
        }

        // google sign in client 생성 성공시 필드에 등록
        _googleSignInClient = getClientResult.content!!
        _isInit = true

        return JoypleResult.GetSuccessResult()
    }

    /**
     * silentSignIn shows no UI; its completion listener fills the lock, and this method waits on
     * the lock until then.
     */
    override fun idpAutoLogin(activity: Activity): JoypleResult<Void?> {
        // wait lock
        val mutexLock = MutexLock.CreateLock<JoypleResult<Void?>>()

        // Google Auto Login
        _googleSignInClient.silentSignIn().addOnCompleteListener { task ->
            try {
                handleGoogleSignInAccount(task)

                mutexLock.unlockWithContent(JoypleResult.GetSuccessResult())
            } catch (e: JoypleException) {
                // A JoypleException thrown by this unlock is only logged, so it does not escape
                // the completion listener.
                try {
                    mutexLock.unlockWithContent(
                        JoypleResult.GetFailResult(
                            e.errorCode,
                            e.errorMessage
                        )
                    )
                } catch (unlockError: JoypleException) {
                    JoypleLogger.d("$TAG Google SilentSignIn Error : ${unlockError.errorCode}, ${unlockError.errorMessage}")
                }
            }
        }

        // lock 실행
        mutexLock.lock()

        // 결과 처리
        return mutexLock.getContent()
    }

    /**
     * Launches the client's sign-in intent through JoypleProxyActivity and waits on the lock;
     * onActivityResult hands the returned Intent to handleGoogleSignInAccount.
     */
    override fun idpLogin(activity: Activity): JoypleResult<Void?> {
        // wait lock
        val mutexLock = MutexLock.CreateLock<JoypleResult<Void?>>()

        // Proxy Activity 수행
        JoypleProxyActivity.RunJoypleActivity(activity, _googleSignInClient.signInIntent,
            object : JoypleProxyActivity.ActivityListenerOnActivityResult() {

                // requestCode and resultCode are ignored; the outcome, cancellation included, is
                // read from the Intent through getSignedInAccountFromIntent.
                override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
                    try {
                        handleGoogleSignInAccount(GoogleSignIn.getSignedInAccountFromIntent(data))

                        mutexLock.unlockWithContent(JoypleResult.GetSuccessResult())
                    } catch (e: JoypleException) {
                        mutexLock.unlockWithContent(
                            JoypleResult.GetFailResult(
                                e.errorCode,
                                e.errorMessage
                            )
                        )
                    }
                }
            })

        // lock 실행
        mutexLock.lock()

        // 결과 처리
        return mutexLock.getContent()
    }

    /**
     * A null bundle or a missing key resets the token to empty and _hasExternalToken to false,
     * overwriting any token from an earlier sign-in.
     */
    override fun setExtraData(extraData: Bundle?) {
        _googleAccessToken = extraData?.getString("sns_access_token") ?: ""
        _hasExternalToken = ObjectUtils.isEmpty(_googleAccessToken).not()
    }

    /**
     * Sends login_type, the stored user id and the token under sns_access_token; taskType does not
     * change the map.
     */
    override fun getAccountInfo(taskType: AuthClient.AccountTaskType): Map<String, Any> {
        val result = HashMap<String, Any>()
        result["login_type"] = authType.loginType
        result["id"] = _googleUserId
        result["sns_access_token"] = _googleAccessToken

        return result
    }

    /**
     * Signs out at once, then clears the cached token on a COMMON worker thread, so the fields
     * below can still hold old values briefly after this returns.
     */
    override fun authExpires(isMustNotify: Boolean) {
        _googleSignInClient.signOut()

        JoypleThreadManager.GetInstance().execute(JoypleThreadManager.EThreadType.COMMON) {
            try {
                try {
                    // Token 삭제
                    GoogleAuthUtil.clearToken(_activity, _googleAccessToken)
                } catch (e: Exception) {
                    // A clearToken failure is only logged, and the finally block still runs.
                    JoypleLogger.d("$TAG clearToken Exception : ${e.message}")
                }
            } finally {
                // Token정보를 유지하지 않아야 하는 경우
                if (isMustNotify) {
                    // The token, user id and image URL are reset only when isMustNotify is true;
                    // otherwise they survive sign-out and getAccountInfo keeps sending them.
                    _googleAccessToken = ""
                    _googleUserId = ""
                    _googleImageUrl = ""
                }
            }
        }
    }
    //endregion
}
