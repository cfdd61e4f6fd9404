/*
 * Wraps each account-server endpoint as a call that blocks the calling thread and returns a
 * JoypleResult. Everything except the profile-image upload goes through call, which builds a JSON
 * request to accountServerUrl plus the path. The login, refresh and join calls add this device's
 * id under "jdid" and turn the reply into a JoypleToken through token. Login, refresh, join,
 * revoke, device and guest existence, and password-find calls pass COMMON instead of
 * AUTHORIZATION, the type that carries the session's tokens. The others use the default
 * AUTHORIZATION.
 */
package com.galvano.platform.account.net

import com.galvano.platform.account.model.JoypleToken
import com.galvano.platform.common.core.AuthType
import com.galvano.platform.common.core.JoypleResult
import com.galvano.platform.common.internal.net.JoypleHttpCallNew
import com.galvano.platform.common.internal.net.JoypleHttpRequest
import com.galvano.platform.common.internal.net.SyncResponse
import com.galvano.platform.common.internal.net.http.HttpContentType
import com.galvano.platform.common.internal.net.http.HttpMethod
import com.galvano.platform.common.internal.net.http.HttpRequest
import com.galvano.platform.common.internal.net.http.HttpRequestType
import com.galvano.platform.common.server.JoypleServer
import com.galvano.platform.common.utils.DeviceUtilsManager
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import org.json.JSONObject
import java.io.File

/** The account server's calls; each sends on the calling thread, so jobs call it off the UI thread. */
object JoypleAccountAPINew {

    /** One call to the account server, in its envelope; the session's tokens go with AUTHORIZATION. */
    internal fun call(
        path: String,
        body: Map<String, Any?> = emptyMap(),
        method: HttpMethod = HttpMethod.POST,
        type: HttpRequestType = HttpRequestType.AUTHORIZATION,
    ): JoypleResult<JSONObject> {
        // path is appended directly to the server URL, so each path begins with "/". method
        // defaults to POST and body to an empty map.
        val request = JoypleHttpRequest.Builder(JoypleServer.getInstance().accountServerUrl + path)
            .method(method)
            .contentType(HttpContentType.JSON)
            .requestType(type)
            .parameters(body)
            .build()
        // SyncResponse makes get return the answer here instead of through a later callback;
        // joypleResult turns it into success or failure.
        return JoypleHttpCallNew.get(request) { SyncResponse(it) }.joypleResult
    }

    /**
     * A getter rather than a stored map, so the device id is read again on every call.
     */
    private val deviceId get() = mapOf("jdid" to DeviceUtilsManager.GetInstance().deviceId)

    /** The tokens that a login answers with ("token", "refresh_token"). */
    private fun token(result: JoypleResult<JSONObject>): JoypleResult<JoypleToken?> =
        if (!result.isSuccess) JoypleResult.GetFailResult(result)
        else JoypleResult.GetSuccessResult(result.content?.optString("token")?.ifEmpty { null }?.let {
            // A failed call keeps the server's failure. A success without "token", or with an
            // empty one, becomes a success holding null rather than a failure. For example,
            // {"token":"abc"} with no refresh_token gives JoypleToken("abc", "").
            JoypleToken(it, result.content?.optString("refresh_token"))
        })

    /**
     * account + deviceId builds a new map, and its "jdid" wins if account already holds that key.
     */
    fun requestJoypleAuth(account: Map<String, Any>) = token(call("/v2/auth/login", account + deviceId, type = HttpRequestType.COMMON))

    /**
     * Same request shape as requestJoypleAuth; only the path differs, here and in
     * requestJoypleJoin.
     */
    fun requestAutoJoypleAuth(account: Map<String, Any>) = token(call("/v2/auth/refresh", account + deviceId, type = HttpRequestType.COMMON))

    fun requestJoypleJoin(account: Map<String, Any>) = token(call("/v2/auth/join", account + deviceId, type = HttpRequestType.COMMON))

    /** Whether the account exists for this game, its password matches and its user agreed to the policy. */
    fun requestCheckAccount(type: HttpRequestType, account: Map<String, Any>) = call("/v2/auth/check", account, type = type)

    /**
     * Uses the default POST with AUTHORIZATION, so the current session's tokens go with the
     * account map.
     */
    fun requestLink(account: Map<String, Any>) = call("/v2/auth/link", account)

    fun requestVerifyAccount(account: Map<String, Any>) = call("/v2/auth/verify", account)

    /**
     * All three fields come from the arguments; nothing from the session is added to the body.
     */
    fun requestMergeAccount(authType: AuthType, selectedUserKey: String, verifiedUserkey: String) = call(
        "/v2/auth/merge",
        mapOf("login_type" to authType.loginType, "selected_userkey" to selectedUserKey, "verified_userkey" to verifiedUserkey)
    )

    /**
     * Only the login type is sent; the session's tokens go with the request through the default
     * AUTHORIZATION type.
     */
    fun requestUnLink(authType: AuthType) = call("/v2/auth/unlink", mapOf("login_type" to authType.loginType))

    /**
     * Logout and withdraw send an empty body, so the request's authorization is all they carry.
     */
    fun requestLogout() = call("/v2/auth/logout")

    fun requestWithdraw() = call("/v2/auth/withdraw")

    /**
     * Takes uid explicitly and uses COMMON; RevokeWithdrawalFlowAction calls it before it logs the
     * user in again.
     */
    fun requestRevokeWithdrawal(uid: String) = call("/v2/auth/revoke-withdrawal", mapOf("uid" to uid), type = HttpRequestType.COMMON)

    /**
     * The device id is the whole body, sent by POST with the session's tokens.
     */
    fun requestResetGuest() = call("/v2/auth/guest/reset", deviceId)

    /**
     * The positional arguments fill method and type: GET with COMMON, so the check can run before
     * any login.
     */
    fun requestCheckExistGuest() = call("/v2/auth/guest/exist", deviceId, HttpMethod.GET, HttpRequestType.COMMON)

    fun requestCheckExistUserWithJdid() = call("/v2/auth/device/exist", deviceId, HttpMethod.GET, HttpRequestType.COMMON)

    /**
     * A null password is allowed, because the body map takes nullable values; "pw" is then sent
     * with a null value.
     */
    fun requestCheckPassword(password: String?) = call("/v2/user/password/check", mapOf("pw" to password))

    fun requestEditPassword(password: String?) = call("/v2/user/password/edit", mapOf("pw" to password))

    /**
     * COMMON, so a password can be looked up while logged out.
     */
    fun requestFindPassword(email: String?) = call("/v2/user/password/find", mapOf("email" to email), type = HttpRequestType.COMMON)

    /** Uploads the picture as multipart "image"; the answer names where it is shown from. */
    fun requestUpdateProfileImage(image: File): JoypleResult<JSONObject> {
        // Builds an HttpRequest by hand because call always sends JSON. The body is a multipart
        // form with one part named "image", typed image/jpeg whatever the file's own format.
        val url = JoypleServer.getInstance().accountServerUrl + "/v2/user/profile/image"
        val upload = object : HttpRequest() {
            init {
                // init gets an empty parameter map with AUTHORIZATION, so the image part is all
                // the request sends, along with the session's tokens.
                init(HashMap(), HttpRequestType.AUTHORIZATION)
            }

            override fun getMethod() = HttpMethod.POST
            override fun getUrl() = url
            // Returns just the file name, not the file's bytes; the bytes are sent only through
            // getRequestBody.
            override fun getRequestBodyStr() = image.name
            override fun getRequestBody(): RequestBody = MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("image", image.name, image.asRequestBody("image/jpeg".toMediaType())).build()
        }
        return JoypleHttpCallNew.get(upload) { SyncResponse(it) }.joypleResult
    }

    /** The user's tag, e.g. "country": {"tag_value"}. */
    fun requestTag(tagKey: String) = call("/v2/user/tag", mapOf("userkey" to Profile.loginUserKey, "tag_key" to tagKey), HttpMethod.GET)

    /** Tags the user with a value, e.g. "country" or "age_range_state". */
    fun registerTag(userKey: String, tagKey: String, value: String) =
        call("/v2/user/tag", mapOf("userkey" to userKey, "tag_key" to tagKey, "tag_value" to value))

    /** Tags the logged-in user. */
    fun registerTag(tagKey: String, value: String) = registerTag(Profile.loginUserKey, tagKey, value)

    /**
     * name and idNumber are sent as given, nulls included.
     */
    fun addChineseRealName(name: String?, idNumber: String?) =
        call("/v2/user/china/realname", mapOf("name" to name, "id_number" to idNumber))

    /**
     * GET, so the ID number goes with the request's parameters rather than a POST body.
     */
    fun checkDuplicateExistChineseIDNumber(idNumber: String?) =
        call("/v2/user/china/id-number", mapOf("id_number" to idNumber), HttpMethod.GET)

    /**
     * Same path as addChineseRealName; the two are told apart only by GET versus POST.
     */
    fun checkExistChineseRealName() = call("/v2/user/china/realname", method = HttpMethod.GET)
}
