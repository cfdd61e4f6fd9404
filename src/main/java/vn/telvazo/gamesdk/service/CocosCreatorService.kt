/*
 * Bridges a Cocos Creator script to native services: it keeps a weak reference to the context
 * given to init, reads a device ID, signs script data as short-lived HS256 JWTs with keys stored
 * on the GoPlaySDK instance, and runs Google sign-in. Sign-in goes from the activity result to the
 * Google account, then to GoPlayNetworkHelper.loginGoogle, then to the success or error listener
 * built here. Every outcome is reported by sending a triggerKotlinToTsGoogleSignIn call through
 * KotlinJsHelper. init must run before getDeviceId or googleSignIn, because contextRef is lateinit
 * and reading it earlier throws.
 */
package vn.telvazo.gamesdk.service

import android.content.Context
import android.content.Intent
import android.text.TextUtils

import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts

import com.android.volley.Response
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes
import com.google.android.gms.common.api.ApiException
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import io.jsonwebtoken.Jwts
import io.jsonwebtoken.SignatureAlgorithm

import java.lang.ref.WeakReference
import java.lang.reflect.Type
import java.nio.charset.Charset

import javax.crypto.spec.SecretKeySpec


import org.json.JSONException
import org.json.JSONObject

import vn.telvazo.gamesdk.core.GoPlayDialog
import vn.telvazo.gamesdk.core.GoPlaySDK
import vn.telvazo.gamesdk.helper.GoPlayNetworkHelper
import vn.telvazo.gamesdk.models.GoPlayApiResponse
import vn.telvazo.gamesdk.utils.GoPlayUUID

object CocosCreatorService {
    private const val TAG = "CocosCreatorService"
    private const val TYPE_GOOGLE = "google"
    /**
     * Last runnable passed to callWithFunction; it is only written here.
     */
    private var cocosRunnable: java.lang.Runnable? = null
    /**
     * Weak, so this object does not keep the activity alive; once it has been collected,
     * getDeviceId and googleSignIn fall back to their empty or error results.
     */
    private lateinit var contextRef: WeakReference<Context>


    @JvmStatic
    fun getDeviceId(): String {
        // Returns an empty string if the context is gone; the callback is a no-op because
        // GoPlayUUID also returns the ID.
        if (contextRef.get() == null) {
            return ""
        }
        return GoPlayUUID.getDeviceId(contextRef.get()!!) { }
    }

    @JvmStatic
    fun init(context: Context) {
        contextRef = WeakReference(context)
    }

    /**
     * Opens Google's sign-in on the activity given to init, with the game's default_web_client_id
     * (as Google's services plugin writes it), and logs the account in at the GoPlay server. The
     * script hears the login's data, or 'error:<reason>', through triggerKotlinToTsGoogleSignIn.
     */
    @JvmStatic
    fun googleSignIn() {
        // The as? cast yields null both for a cleared reference and for a context that is not a
        // ComponentActivity, and both end as NO_ACTIVITY.
        val activity = contextRef.get() as? ComponentActivity
        if (activity == null) {
            googleSignInError("NO_ACTIVITY")
            return
        }
        // getIdentifier returns 0 when no such string resource exists in the app, which the check
        // below reports.
        val clientIdRes = activity.resources.getIdentifier("default_web_client_id", "string", activity.packageName)
        if (clientIdRes == 0) {
            googleSignInError("NO_WEB_CLIENT_ID")
            return
        }
        val options = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(activity.getString(clientIdRes))
            .requestEmail()
            .build()
        // Registering and launching happen on the UI thread, whichever thread the script called
        // from.
        activity.runOnUiThread {
            // Registered without a lifecycle, so the answer comes back on the game's activity
            // without its help; the launcher is dropped once it has.
            var launcher: ActivityResultLauncher<Intent>? = null
            // Every sign-in registers under the same key TAG, and unregistering at the start of
            // the callback means the next sign-in registers afresh.
            launcher = activity.activityResultRegistry.register(TAG, ActivityResultContracts.StartActivityForResult()) { result ->
                launcher?.unregister()
                try {
                    // getResult throws ApiException when sign-in fails or is cancelled, and the
                    // catch reports the name of its status code.
                    val account = GoogleSignIn.getSignedInAccountFromIntent(result.data).getResult(ApiException::class.java)!!
                    // The server's answer is handled by the listeners from onLoginSuccess or
                    // onLoginError.
                    GoPlayNetworkHelper.getInstance(activity).loginGoogle(TAG, account.id, account.email, account.displayName,
                        account.idToken, onLoginSuccess(TYPE_GOOGLE), onLoginError(TYPE_GOOGLE))
                } catch (e: ApiException) {
                    googleSignInError(GoogleSignInStatusCodes.getStatusCodeString(e.statusCode))
                }
            }
            launcher.launch(GoogleSignIn.getClient(activity, options).signInIntent)
        }
    }

    /** The client whose keys sign what the script sends through sign. */
    @JvmStatic fun updateKeys(clientIdStr: String, clientSecretStr: String) {
        // Stored on the shared GoPlaySDK instance, which sign reads on every call; JwtService
        // keeps its own separate pair.
        GoPlaySDK.getInstance().clientId = clientIdStr
        GoPlaySDK.getInstance().clientSecret = clientSecretStr
    }

    @JvmStatic
    fun callWithFunction(callback: java.lang.Runnable) {
        // Keeps the runnable and runs it at once on the calling thread.
        cocosRunnable = callback
        println("Calling function from Kotlin:")
        callback.run()
    }



    /**
     * Builds a compact HS256 JWT: the id is the current time in milliseconds, the issuer is
     * clientId, nbf is that time in whole seconds, exp is 60 seconds later, sid is 0, and jdt
     * carries dataJson as a string. For example, at 5,000,999 ms nbf is 5000 and exp is 5060. Any
     * exception during signing is printed and an empty string is returned.
     */
    @JvmStatic fun sign(dataJson: String): String {
        val str = System.currentTimeMillis()
        return try {
            val signatureAlgorithm = SignatureAlgorithm.HS256
            val secretStr = GoPlaySDK.getInstance().clientSecret
            // The secret's UTF-8 bytes are used directly as the HMAC key.
            val key = SecretKeySpec(secretStr.toByteArray(Charset.forName("UTF-8")), signatureAlgorithm.jcaName)
            Jwts.builder()
                .setId(str.toString())
                .setIssuer(GoPlaySDK.getInstance().clientId)
                .claim("nbf", str / 1000)
                .claim("exp", str / 1000 + 60)
                .claim("sid", 0)
                .claim("jdt", dataJson)
                .signWith(key, signatureAlgorithm)
                .compact()
        } catch (e: JSONException) {
            e.printStackTrace()
            ""
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    @JvmStatic fun showMessage(message: String) {
    }

    // Escapes text for use inside a single-quoted JS string literal.
    private fun jsEscape(value: String?): String {
        // Backslashes are doubled first so the backslashes added for quotes and line breaks are
        // not doubled again; for example it's becomes it\'s. A null value becomes the text null.
        return value.toString()
            .replace("\\", "\\\\")
            .replace("'", "\\'")
            .replace("\n", "\\n")
            .replace("\r", "\\r")
    }

    /** Tells the script that the Google sign-in failed, and why. */
    private fun googleSignInError(reason: String?) =
        KotlinJsHelper.triggerJs("triggerKotlinToTsGoogleSignIn('error:${jsEscape(reason)}');")

    private fun onLoginError(type: String): Response.ErrorListener {
        return Response.ErrorListener { error ->
            GoPlayDialog.hideLoading()
            // A null error or an empty message is reported as CONNECTION_ERROR.
            if (error == null || TextUtils.isEmpty(error.message)) {
                googleSignInError("CONNECTION_ERROR")
            } else {
                googleSignInError(error.message)
            }
        }

    }
    private fun onLoginSuccess(type: String): Response.Listener<JSONObject> {
        return Response.Listener { response ->
            GoPlayDialog.hideLoading()
            try {
                // TypeToken keeps the generic type so Gson can fill GoPlayApiResponse<Any>; data
                // is parsed into plain maps, lists and primitives.
                val findPageType: Type = object : TypeToken<GoPlayApiResponse<Any>>() {}.type
                val result = Gson().fromJson<GoPlayApiResponse<Any>>(response.toString(), findPageType)

                if (result.isSuccess) {
                    // Serialized back to JSON and inserted unquoted, so the script receives an
                    // object literal rather than a string.
                    val data = Gson().toJson(result.data)
                    KotlinJsHelper.triggerJs(
                        "triggerKotlinToTsGoogleSignIn($data);"
                    )
                }  else {
                    googleSignInError(result.message)
                }
            } catch (e: Exception) {
                // Parsing errors end here with an empty quoted argument instead of the error:
                // form.
                KotlinJsHelper.triggerJs("triggerKotlinToTsGoogleSignIn('');")
                e.printStackTrace()
            }
        }
    }
}
