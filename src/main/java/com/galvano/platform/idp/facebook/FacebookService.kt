/*
 * Connects the game to the Facebook SDK: init configures the SDK from the game's provider
 * settings, and the other members log app events, run Graph requests, open the friend finder, and
 * upload an image or video that the player picks. The interactive calls block their caller. Each
 * one creates a MutexLock, starts a JoypleProxyActivity that opens the Facebook screen or the file
 * picker, and returns whatever JoypleResult a callback stores with unlockWithContent. The proxy's
 * onActivityResult is the only route back, so every outcome has to reach the lock. A cancel yields
 * -501 and every other failure -530.
 */
package com.galvano.platform.idp.facebook

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import com.facebook.GraphRequest
import com.facebook.GraphResponse
import com.facebook.appevents.AppEventsLogger
import com.facebook.gamingservices.FriendFinderDialog
import com.facebook.gamingservices.GamingImageUploader
import com.facebook.gamingservices.GamingVideoUploader
import com.galvano.platform.common.JoypleGameInfoManager
import com.galvano.platform.common.core.AuthType
import com.galvano.platform.common.core.JoypleProxyActivity
import com.galvano.platform.common.core.JoypleResult
import com.galvano.platform.common.utils.MutexLock
import com.galvano.platform.facebook.IJoypleFacebookHelper
import java.math.BigDecimal
import java.util.Currency
import org.json.JSONObject

/**
 * The Facebook module on the Facebook SDK: its app id and client token are the game's FACEBOOK
 * provider settings. Calls that need a Facebook login fail with -530 without one.
 */
class FacebookService private constructor() : IJoypleFacebookHelper {
    /** The read permissions that a Facebook login asks for. */
    val permissions = mutableListOf("public_profile")

    /**
     * Setup runs only while the SDK reports itself uninitialized, so later changes to the provider
     * settings are not applied. Returns null on success, or -530 when there is no FACEBOOK
     * provider or its id is empty.
     */
    override fun init(activity: Activity): JoypleResult<Void?>? {
        if (!FacebookSdk.isInitialized()) {
            val provider = JoypleGameInfoManager.GetInstance().getAuthProvider(AuthType.FACEBOOK)
            if (provider == null || provider.authProviderId.isEmpty()) {
                return JoypleResult.GetFailResult(-530, "Facebook authorization setting error.(or app id is null)")
            }
            // The app id and client token are set before sdkInitialize so the SDK starts with
            // them.
            FacebookSdk.setApplicationId(provider.authProviderId)
            FacebookSdk.setClientToken(provider.authProviderSecret)
            @Suppress("DEPRECATION")
            FacebookSdk.sdkInitialize(activity.applicationContext)
        }
        return null
    }

    override fun activateApp(activity: Activity, appId: String) = AppEventsLogger.activateApp(activity.application, appId)

    /**
     * Appends only names not already in the list; for example [public_profile] plus [email,
     * public_profile] gives [public_profile, email].
     */
    override fun addPermissions(permissions: List<String>) {
        this.permissions += permissions.filter { it !in this.permissions }
    }

    /**
     * executeAndWait runs the request on the calling thread and blocks until the response, so
     * callers belong off the main thread. A Graph error becomes -530 with its message, and a
     * success with no JSON body yields an empty JSONObject.
     */
    override fun executeGraphRequest(activity: Activity, graphPath: String): JoypleResult<JSONObject> {
        val token = loggedIn() ?: return JoypleResult.GetFailResult(-530, "Facebook login required")
        val response = GraphRequest(token, graphPath).executeAndWait()
        return response.error?.let { JoypleResult.GetFailResult(-530, it.errorMessage) } ?: JoypleResult.GetSuccessResult(response.jsonObject ?: JSONObject())
    }

    /**
     * A null valueToSum picks the overload without a value, so the event carries no sum rather
     * than 0.
     */
    override fun logEventWithType(activity: Activity, eventName: String, valueToSum: Double?, parameters: Bundle) {
        val logger = AppEventsLogger.newLogger(activity)
        if (valueToSum == null) logger.logEvent(eventName, parameters) else logger.logEvent(eventName, valueToSum, parameters)
    }

    override fun logPurchaseWithType(activity: Activity, purchaseAmount: BigDecimal, currency: Currency, parameters: Bundle) =
        AppEventsLogger.newLogger(activity).logPurchase(purchaseAmount, currency, parameters)

    /**
     * A fresh CallbackManager per call ties this dialog's result to this call's lock only. The
     * dialog is built on the proxy activity, so its result comes back to the proxy.
     */
    override fun openFriendFinderDialog(activity: Activity): JoypleResult<Void?> {
        if (loggedIn() == null) return JoypleResult.GetFailResult(-530, "Facebook login required")
        val lock = MutexLock.CreateLock<JoypleResult<Void?>>()
        val callbacks = CallbackManager.Factory.create()
        return throughProxy(activity, callbacks, lock) { proxy ->
            val dialog = FriendFinderDialog(proxy)
            dialog.registerCallback(callbacks, unlocking(lock))
            dialog.show()
        }
    }

    /** Opens [start]'s Facebook screen from the proxy, hands the proxy's result to [callbacks] and waits for [lock]. */
    internal fun <T> throughProxy(activity: Activity, callbacks: CallbackManager, lock: MutexLock<T>, start: (Activity) -> Unit): T {
        // The listener's onCreate runs start with the proxy, and its onActivityResult feeds
        // callbacks. The lock is taken only after the proxy is launched, and the value returned is
        // whatever the registered FacebookCallback stored.
        JoypleProxyActivity.RunJoypleActivity(activity, object : JoypleProxyActivity.ActivityListenerOnActivityResult() {
            override fun onCreate(activity: Activity, savedInstanceState: Bundle?) = start(activity)

            override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
                // Without this forwarding the registered FacebookCallback never fires and lock()
                // never returns.
                callbacks.onActivityResult(requestCode, resultCode, data)
            }
        })
        lock.lock()
        return lock.content
    }

    override fun setIsDebugEnabled(isDebugEnabled: Boolean) = FacebookSdk.setIsDebugEnabled(isDebugEnabled)

    /**
     * The picked uri goes up with an empty caption. A response with no error becomes success;
     * otherwise the result is -530 with the Graph error message.
     */
    override fun uploadImageToMediaLibrary(activity: Activity): JoypleResult<Void?> = upload(activity, "image/*") { uri, lock ->
        GamingImageUploader(activity).uploadToMediaLibrary("", uri, true) { response -> lock.unlockWithContent(resultOf(response.error?.errorMessage)) }
    }

    override fun uploadVideoToMediaLibrary(activity: Activity): JoypleResult<Void?> = upload(activity, "video/*") { uri, lock ->
        GamingVideoUploader(activity).uploadToMediaLibrary("", uri, true, object : GraphRequest.OnProgressCallback {
            // Only completion releases the lock; progress reports are ignored.
            override fun onCompleted(response: GraphResponse) = lock.unlockWithContent(resultOf(response.error?.errorMessage))
            override fun onProgress(current: Long, max: Long) {}
        })
    }

    /** The player picks a [type] file, which [send] uploads to the game's media library. */
    private fun upload(activity: Activity, type: String, send: (Uri, MutexLock<JoypleResult<Void?>>) -> Unit): JoypleResult<Void?> {
        if (loggedIn() == null) return JoypleResult.GetFailResult(-530, "Facebook login required")
        val lock = MutexLock.CreateLock<JoypleResult<Void?>>()
        val pick = Intent(Intent.ACTION_GET_CONTENT).setType(type).addCategory(Intent.CATEGORY_OPENABLE)
        JoypleProxyActivity.RunJoypleActivity(activity, pick, object : JoypleProxyActivity.ActivityListenerOnActivityResult() {
            override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
                // No data or no uri, as when the picker is dismissed, counts as a cancel (-501).
                val uri = data?.data ?: return lock.unlockWithContent(JoypleResult.GetFailResult(-501, "User canceled."))
                // send normally releases the lock from its own upload callback. An exception it
                // throws before that is caught here and releases the lock with -530, so the caller
                // isn't left waiting.
                try {
                    send(uri, lock)
                } catch (e: Exception) {
                    lock.unlockWithContent(JoypleResult.GetFailResult(-530, e.message))
                }
            }
        })
        lock.lock()
        return lock.content
    }

    /** The player's Facebook access token while it is valid. */
    internal fun loggedIn() = AccessToken.getCurrentAccessToken()?.takeUnless { it.isExpired }

    /**
     * A null message means success; any message gives -530 carrying it.
     */
    private fun resultOf(error: String?): JoypleResult<Void?> = if (error == null) JoypleResult.GetSuccessResult() else JoypleResult.GetFailResult(-530, error)

    /**
     * Generic in T, so one mapper fits any FacebookCallback result type. The result value itself
     * is dropped, and success carries no content.
     */
    private fun <T> unlocking(lock: MutexLock<JoypleResult<Void?>>) = object : FacebookCallback<T> {
        override fun onSuccess(result: T) = lock.unlockWithContent(JoypleResult.GetSuccessResult())
        override fun onCancel() = lock.unlockWithContent(JoypleResult.GetFailResult(-501, "User canceled."))
        override fun onError(error: FacebookException) = lock.unlockWithContent(JoypleResult.GetFailResult(-530, error.message))
    }

    /**
     * lazy is synchronized by default, so concurrent first access still builds a single instance.
     */
    companion object {
        /**
         * JvmStatic exposes the getter as a static getInstance() for Java callers.
         */
        @JvmStatic
        val instance: FacebookService by lazy { FacebookService() }
    }
}
