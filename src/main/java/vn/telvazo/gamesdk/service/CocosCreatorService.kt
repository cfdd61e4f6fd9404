package vn.telvazo.gamesdk.service

import android.content.Context
import android.text.TextUtils

import com.android.volley.Response
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import io.jsonwebtoken.Jwts
import io.jsonwebtoken.SignatureAlgorithm

import java.lang.ref.WeakReference
import java.lang.reflect.Type
import java.nio.charset.Charset

import javax.crypto.spec.SecretKeySpec

import kotlin.jvm.JvmStatic

import org.json.JSONException
import org.json.JSONObject

import vn.telvazo.gamesdk.core.GoPlayDialog
import vn.telvazo.gamesdk.core.GoPlaySDK
import vn.telvazo.gamesdk.models.GoPlayApiResponse
import vn.telvazo.gamesdk.utils.GoPlayUUID

object CocosCreatorService {
    private var cocosRunnable: java.lang.Runnable? = null
    private lateinit var contextRef: WeakReference<Context>


    @JvmStatic
    fun getDeviceId(): String {
        // Callers must run init first, because reading the uninitialised lateinit contextRef
        // throws. Returns "" once the context has been garbage-collected.
        if (contextRef.get() == null) {
            return ""
        }
        // The callback is a no-op; the ID is taken from the return value, which is the same value
        // passed to the callback.
        return GoPlayUUID.getDeviceId(contextRef.get()!!) { }
    }

    @JvmStatic
    fun init(context: Context) {
        contextRef = WeakReference(context)
    }

    @JvmStatic
    fun googleSignIn() {
        contextRef.get()
    }

    @JvmStatic fun updateKeys(clientIdStr: String, clientSecretStr: String) {
    }

    @JvmStatic
    fun callWithFunction(callback: java.lang.Runnable) {
        cocosRunnable = callback
        println("Calling function from Kotlin:")
        callback.run()
    }



    @JvmStatic fun sign(dataJson: String): String {
        // Millisecond time doubles as the token ID. nbf and exp are in seconds, so the token is
        // valid for 60 s: 5,000,999 ms gives nbf 5000 and exp 5060.
        val str = System.currentTimeMillis()
        return try {
            val signatureAlgorithm = SignatureAlgorithm.HS256
            val secretStr = GoPlaySDK.getInstance().clientSecret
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
            // Any failure, including a missing secret, yields "", so callers must treat an empty
            // token as a failed signing.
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
        // A null value becomes the text "null". Backslashes are escaped first so the backslashes
        // added for quotes and newlines are not doubled again.
        return value.toString()
            .replace("\\", "\\\\")
            .replace("'", "\\'")
            .replace("\n", "\\n")
            .replace("\r", "\\r")
    }

    private fun onLoginError(type: String): Response.ErrorListener {
        return Response.ErrorListener { error ->
            GoPlayDialog.hideLoading()
            // With no usable message, JS gets the fixed CONNECTION_ERROR code instead of an empty
            // error.
            if (error == null || TextUtils.isEmpty(error.message)) {
                KotlinJsHelper.triggerJs(
                    "triggerKotlinToTsGoogleSignIn('error:CONNECTION_ERROR');"
                )
            } else {
                KotlinJsHelper.triggerJs(
                    "triggerKotlinToTsGoogleSignIn('error:${jsEscape(error.message)}');"
                )
            }
        }

    }
    private fun onLoginSuccess(type: String): Response.Listener<JSONObject> {
        return Response.Listener { response ->
            GoPlayDialog.hideLoading()
            try {
                // The anonymous TypeToken keeps the generic argument at runtime so Gson can build
                // GoPlayApiResponse<Any>.
                val findPageType: Type = object : TypeToken<GoPlayApiResponse<Any>>() {}.type
                val result = Gson().fromJson<GoPlayApiResponse<Any>>(response.toString(), findPageType)

                if (result.isSuccess) {
                    val data = Gson().toJson(result.data)
                    // data is inserted unquoted, so JS receives it as an object literal rather
                    // than a string.
                    KotlinJsHelper.triggerJs(
                        "triggerKotlinToTsGoogleSignIn($data);"
                    )
                }  else {
                    KotlinJsHelper.triggerJs(
                        "triggerKotlinToTsGoogleSignIn('error:${jsEscape(result.message)}');"
                    )
                }
            } catch (e: Exception) {
                // A parse failure sends an empty string, unlike the 'error:' prefix used for API
                // errors.
                KotlinJsHelper.triggerJs("triggerKotlinToTsGoogleSignIn('');")
                e.printStackTrace()
            }
        }
    }
}
