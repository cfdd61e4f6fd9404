/*
 * Builds and sends the SDK's authentication and account requests as JSON POSTs through a shared
 * Volley queue. The singleton is first obtained with a Context, which doInit keeps as a weak
 * reference. Then init must run to store the client credentials, attach the request queue and pick
 * the API domain. Each public call starts from the device and app fields built by
 * getpartnerParams, or from getuserParams, which adds the user token and client id. It then sends
 * the data either unsigned through DoPost or wrapped in a short-lived HS256 token through
 * DoFunctionWithEncode. Results and failures reach the caller only through the Volley listeners
 * passed in.
 */
package vn.telvazo.gamesdk.helper

import android.annotation.SuppressLint
import android.content.Context
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import io.jsonwebtoken.Jwts
import io.jsonwebtoken.SignatureAlgorithm
import java.lang.ref.WeakReference
import javax.crypto.spec.SecretKeySpec
import org.json.JSONException
import org.json.JSONObject
import vn.telvazo.gamesdk.core.GoPlaySingleTon
import vn.telvazo.gamesdk.core.GoPlaySingleTonBase
import vn.telvazo.gamesdk.enums.LoginType
import vn.telvazo.gamesdk.utils.Constants
import vn.telvazo.gamesdk.utils.GoPlayUUID
import vn.telvazo.gamesdk.utils.Utils

class GoPlayNetworkHelper private constructor(context: Context) : GoPlaySingleTonBase<Context>() {
    /**
     * Set by init; when true, the API domain comes from the stored preference before falling back
     * to the sandbox default.
     */
    var isSandbox = false

    private val TAG = GoPlayNetworkHelper::class.java.simpleName

    /**
     * Stays null until init runs; DoPost and cancelRequests both depend on it.
     */
    private var requestQueue: RequestQueue? = null
    /**
     * Weak so the singleton does not keep an Activity alive; every later contextRef.get()!! throws
     * if the Context has been collected.
     */
    private lateinit var contextRef: WeakReference<Context>

    /**
     * Assigned only in init and always ends with a slash, so the endpoint paths appended in DoPost
     * carry no leading slash.
     */
    private lateinit var apiDomain: String
    private var clientId: String? = null
    /**
     * Its UTF-8 bytes are the HMAC key for every token built in DoFunctionWithEncode.
     */
    private var clientSecret: String? = null

    val maxAttempt = 10
    /**
     * Per-attempt socket timeout in milliseconds, handed to the retry policy in DoPost.
     */
    private val MY_SOCKET_TIMEOUT_MS = 10000
    /**
     * The companion passes the private constructor to GoPlaySingleTon as the factory, and the
     * shared instance holds a Context, hence the lint suppression.
     */
    @SuppressLint("StaticFieldLeak")
    companion object:GoPlaySingleTon<GoPlayNetworkHelper,Context>(::GoPlayNetworkHelper) {
    }

    /**
     * Called with the Context given to the singleton factory; only a weak reference is stored
     * here.
     */
    override fun doInit(arg: Context) {
        contextRef = WeakReference(arg)
    }

     /**
      * Must run before any request method: it fills clientId and clientSecret, takes the queue
      * from VolleyHelper and fixes apiDomain.
      */
     fun init(isSandbox: Boolean, clientId: String, clientSecret: String) {
        this.isSandbox = isSandbox
        this.clientId = clientId
        this.clientSecret = clientSecret

        // Fails fast with IllegalArgumentException when the Context stored by doInit is gone.
        val contextInit = contextRef.get() ?: throw IllegalArgumentException("ctx recycle")
        requestQueue = VolleyHelper.getInstance(contextInit).mRequestQueue
        apiDomain = if (this.isSandbox){
            GoPlayPreferenceHelper.getInstance(contextInit).apiDomain ?: "https://dev-api.sdkvendor.example/core/v1/"
        }else{
            "https://api.sdkvendor.example/core/v1/"
        }
        // Normalises a preference value such as ".../core/v1" to ".../core/v1/" so that "%s%s" in
        // DoPost joins it correctly.
        if (!apiDomain.endsWith("/")) apiDomain += "/"
    }

    /**
     * Base fields shared by every request: OS version, app version name, device id, the literal
     * "android" and an empty ip.
     */
    private fun getpartnerParams(): JSONObject {
        val returnParam = JSONObject()
        try {
            // Starts empty and is overwritten by the value passed to the GoPlayUUID.getDeviceId
            // callback.
            var deviceId : String = ""
            GoPlayUUID.getDeviceId(contextRef.get()!!){
                deviceId=it
                println("getpartnerParams::uuid= $it")
            }
            returnParam.put("osver", Constants.OS_VERSION)
            returnParam.put("appver", Utils.getAppVersionName(contextRef.get()!!))
            returnParam.put("dvId", deviceId)
            returnParam.put("os","android")
            returnParam.put("ip", "")

        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return returnParam
    }

    /**
     * A null or empty refreshToken means the stored access token is sent as jwt instead, so
     * checkUserInfo, getuserinfo and logout pass "" to use the access token.
     */
    private fun getuserParams(refreshToken: String?): JSONObject {
        val returnParam = getpartnerParams()
        try {
            var userToken = refreshToken
            if (refreshToken.isNullOrEmpty()) {
                userToken = GoPlayPreferenceHelper.getInstance(contextRef.get()!!).accessToken
            }
            returnParam.put("jwt", userToken)
            returnParam.put("clientId", clientId)
            // The same client id goes under both clientId and cid.
            returnParam.put("cid", clientId)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return returnParam
    }

    /**
     * Cancels every queued request whose tag equals the given value, using the TAG set in DoPost;
     * before init there is no queue, so this does nothing.
     */
    fun cancelRequests(tag: Any?) {
        if (requestQueue != null) {
            requestQueue!!.cancelAll(tag)
        }
    }

    /**
     * Wraps data in a signed token and posts only {"jwt": token}: issuer is clientId, jti is the
     * millisecond time, and the JSON text of data is carried in the jdt claim.
     */
    fun DoFunctionWithEncode(
        TAG : String?,
        function: String?,
        data: JSONObject,
        listener: Response.Listener<JSONObject>?,
        errorListener: Response.ErrorListener?
    ) {
        val timeCurrent = System.currentTimeMillis()
        // nbf is in seconds and exp is 60 seconds later, e.g. timeCurrent 5000123 ms gives jti
        // "5000123", nbf 5000, exp 5060.
        val nbf = timeCurrent / 1000L
        val exp = nbf + 60
        try {
            val algorithm = SignatureAlgorithm.HS256
            // A null clientSecret throws here, and that exception reaches errorListener through
            // the generic catch below.
            val signingKey = SecretKeySpec(this.clientSecret!!.toByteArray(charset("UTF-8")), algorithm.jcaName)
            val jwt = Jwts.builder().setId(timeCurrent.toString()).setIssuer(clientId).claim("nbf", nbf)
                .claim("exp", exp).claim("sid", 0).claim("jdt", data.toString()).signWith(signingKey, algorithm)
                .compact()
            val paramValue = JSONObject()
            paramValue.put("jwt", jwt)
            DoPost(TAG, function, paramValue, listener, errorListener)
        } catch (e: JSONException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
            errorListener?.onErrorResponse(VolleyError(e))
        }
    }

    /**
     * Posts paramValue as the JSON body to apiDomain plus the function path, with the tag used for
     * cancellation.
     */
    fun DoPost(
        TAG : String?,
        function: String?,
        paramValue: JSONObject?,
        listener: Response.Listener<JSONObject>?,
        errorListener: Response.ErrorListener?
    ) {
        try {
            // For example apiDomain ".../core/v1/" and function "authen-service/oauth/login" give
            // ".../core/v1/authen-service/oauth/login".
            val url = String.format("%s%s", apiDomain, function)
            val request = JsonObjectRequest(Request.Method.POST, url, paramValue, listener, errorListener)
            //Set timeout
            // Set Retry Policy
            request.retryPolicy = DefaultRetryPolicy(
                MY_SOCKET_TIMEOUT_MS,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
            )
            request.tag = TAG
            requestQueue!!.add(request)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun getRemoteConfiguration(listener: Response.Listener<JSONObject>?, errorListener: Response.ErrorListener?) {
        // The only unsigned-data call that goes through the signed path; it needs no user token.
        DoFunctionWithEncode("config", "authen-service/oauth/getconfig", getpartnerParams(), listener, errorListener)
    }

    fun checkDevice(refreshToken: String, listener: Response.Listener<JSONObject>?, errorListener: Response.ErrorListener?) {
        val jdt = getuserParams(refreshToken)
        // Sends the caller's refresh token as jwt, or the stored access token when it is empty, as
        // a plain body without signing.
        DoPost("checkDevice", "authen-service/oauth/devicelogin", jdt, listener, errorListener)
    }

    fun checkUserInfo(TAG: String?, listener: Response.Listener<JSONObject>?, errorListener: Response.ErrorListener?) {
        DoPost(
            TAG,
            "authen-service/users/get/userinfo",
            getuserParams(""),
            listener,
            errorListener
        )
    }

    fun resetPwdByOtp(
        TAG: String?,
        userId: String,
        userName: String,
        password: String,
        otpCode: String,
        listener: Response.Listener<JSONObject>?,
        errorListener: Response.ErrorListener?
    ) {
        // Only a hash of the password is sent, under passwordmd5, together with the OTP and user
        // identity.
        val jdt = getpartnerParams()
        try {
            jdt.put("userId", userId)
            jdt.put("userName", userName)
            jdt.put("passwordmd5", Utils.generateHashMD5(password))
            jdt.put("otp", otpCode)
            DoFunctionWithEncode(TAG, "authen-service/oauth/resetpassbyotp", jdt, listener, errorListener)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    fun register(
        TAG: String?,
        username: String,
        password: String,
        email: String,
        mobile: String,
        listener: Response.Listener<JSONObject>?,
        errorListener: Response.ErrorListener?
    ) {
        val jdt = getpartnerParams()
        try {
            jdt.put("username", username)
            // Unlike login, register sends the password unhashed inside the signed payload.
            jdt.put("password", password)

            // Email and mobile are optional and their keys are left out when the values are empty.
            if (email.isNotEmpty()) jdt.put("email", email)
            if (mobile.isNotEmpty()) jdt.put("mobile", mobile)

            DoFunctionWithEncode(TAG, "authen-service/oauth/register", jdt, listener, errorListener)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    fun verifyphone(
        otpCode: String?,
        listener: Response.Listener<JSONObject>?,
        errorListener: Response.ErrorListener?
    ) {
        // The OTP travels in a plain body alongside the access token from getuserParams("").
        val jdt = getuserParams("")
        try {
            jdt.put("otp", otpCode)
            DoPost("config", "authen-service/users/v3/update/verifyphone", jdt, listener, errorListener)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    fun guestLogin(TAG: String?, listener: Response.Listener<JSONObject>?, errorListener: Response.ErrorListener?) {
        val jdt = getpartnerParams()
        try {
            // The request is built and sent inside the device-id callback, using the device id as
            // the email field, so it is only sent when that callback runs.
            GoPlayUUID.getDeviceId(contextRef.get()!!){
                println("guestLogin::uuid= $it")
                jdt.put("email", it)
                DoFunctionWithEncode(TAG, "authen-service/oauth/loginfast", jdt, listener, errorListener)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    fun login(
        TAG: String?,
        username: String?,
        password: String?,
        listener: Response.Listener<JSONObject>?,
        errorListener: Response.ErrorListener?
    ) {
        // A null username or password is put as-is; JSONObject.put with a null value removes or
        // omits the key.
        val jdt = getpartnerParams()
        try {
            jdt.put("username", username)
            jdt.put("passwordmd5", Utils.generateHashMD5(password))
            DoFunctionWithEncode(TAG, "authen-service/oauth/login", jdt, listener, errorListener)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    fun loginFacebook(
        TAG: String?,
        fbId: String?,
        fbEmail: String?,
        fbName: String?,
        fbToken: String?,
        businessToken: String?,
        listener: Response.Listener<JSONObject>?,
        errorListener: Response.ErrorListener?
    ) {
        val jdt = getpartnerParams()
        try {
            jdt.put("fbId", fbId)
            jdt.put("fbEmail", fbEmail)
            jdt.put("fbName", fbName)
            jdt.put("fbToken", fbToken)
            jdt.put("businessToken", businessToken)
            DoFunctionWithEncode(TAG, "authen-service/oauth/loginfacebook", jdt, listener, errorListener)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    fun loginGoogle(
        TAG: String?,
        guId: String?,
        guEmail: String?,
        guName: String?,
        guToken: String?,
        listener: Response.Listener<JSONObject>?,
        errorListener: Response.ErrorListener?
    ) {
        val jdt = getpartnerParams()
        try {
            jdt.put("ggId", guId)
            jdt.put("ggEmail", guEmail)
            jdt.put("ggName", guName)
            // The Google token is sent under the key code.
            jdt.put("code", guToken)
            DoFunctionWithEncode(TAG, "authen-service/oauth/logingoogle", jdt, listener, errorListener)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    fun getAuthenOtp(
        TAG: String?,
        phoneOrMail: String,
        loginType: LoginType,
        listener: Response.Listener<JSONObject>?,
        errorListener: Response.ErrorListener?
    ) {
        val jdt = getpartnerParams()
        try {
            jdt.put("otpname", phoneOrMail)
            // Sends the enum's value field, not its name.
            jdt.put("loginType", loginType.value)
            DoFunctionWithEncode(TAG, "authen-service/oauth/getauthenOtp", jdt, listener, errorListener)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    fun loginByOtp(
        TAG: String?,
        phoneOrMail: String,
        loginType: LoginType,
        otpCode: String,
        listener: Response.Listener<JSONObject>?,
        errorListener: Response.ErrorListener?
    ) {
        // Uses the same login endpoint as password login; the server is told this is an OTP login
        // by otpname, loginType and otppass instead of username and passwordmd5.
        val jdt = getpartnerParams()
        try {
            jdt.put("otpname", phoneOrMail)
            jdt.put("loginType", loginType.value)
            jdt.put("otppass", otpCode)
            DoFunctionWithEncode(TAG, "authen-service/oauth/login", jdt, listener, errorListener)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    fun checkOtpType(
        TAG: String?,
        phoneOrMail: String,
        loginType: LoginType,
        listener: Response.Listener<JSONObject>?,
        errorListener: Response.ErrorListener?
    ) {
        val jdt = getpartnerParams()
        try {
            jdt.put("otpname", phoneOrMail)
            jdt.put("loginType", loginType.value)
            DoFunctionWithEncode(TAG, "authen-service/oauth/checkauthenotp", jdt, listener, errorListener)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Explicitly passes the stored refresh token, so jwt carries it unless it is null or empty, in
     * which case getuserParams falls back to the access token.
     */
    fun refreshToken(listener: Response.Listener<JSONObject>?, errorListener: Response.ErrorListener?) {
        DoPost(
            "config",
            "authen-service/oauth/token",
            getuserParams(GoPlayPreferenceHelper.getInstance(contextRef.get()!!).refreshToken),
            listener,
            errorListener
        )
    }

    /**
     * Different path from checkUserInfo (users/get/info versus users/get/userinfo), but the same
     * user parameters.
     */
    fun getuserinfo(listener: Response.Listener<JSONObject>?, errorListener: Response.ErrorListener?) {
        DoPost(
            "config",
            "authen-service/users/get/info",
            getuserParams(""),
            listener,
            errorListener
        )
    }

    /**
     * Sends the current access token to the logout endpoint; stored tokens are not cleared here.
     */
    fun logout(listener: Response.Listener<JSONObject>?, errorListener: Response.ErrorListener?) {
        DoPost(
            "config",
            "authen-service/oauth/logout",
            getuserParams(""),
            listener,
            errorListener
        )
    }

    fun updateQuickLogIn(
        TAG: String?,
        newUsername: String?,
        password: String?,
        phoneNumber: String?,
        listener: Response.Listener<JSONObject>?,
        errorListener: Response.ErrorListener?
    ) {
        val jdt = getuserParams("")
        try {
            // The current account name is read from preferences, so the caller supplies only the
            // new name.
            jdt.put("oldAccountName", GoPlayPreferenceHelper.getInstance(contextRef.get()!!).userName)
            jdt.put("newAccountName", newUsername)
            jdt.put("password", password)
            // Both the plain password and its MD5 hash are included.
            jdt.put("passwordmd5", Utils.generateHashMD5(password))

            // A non-null phoneNumber is sent under the key "Email"; when it is null the key is
            // left out.
            phoneNumber?.let { x -> jdt.put("Email", x) }
            DoPost(
                TAG,
                "authen-service/users/update/rename",
                jdt,
                listener,
                errorListener
            )
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }


}
