/*
 * Holds the GoPlay SDK's process-wide setup. init keeps the client keys in memory and in
 * GoPlayPreferenceHelper, prepares AccountManager and the network helper, and holds the calling
 * activity weakly. manualLogin and logout both need that activity, so they must come after init
 * and silently do nothing once it has been garbage-collected. logout clears the session on the
 * server and on the device, then sends GoPlayEvent.Logout.
 */
package vn.telvazo.gamesdk.core

import android.app.Activity
import android.content.Intent
import java.lang.ref.WeakReference
import vn.telvazo.gamesdk.AuthenActivity
import vn.telvazo.gamesdk.core.cache.AccountManager
import vn.telvazo.gamesdk.enums.LoginViewType
import vn.telvazo.gamesdk.eventObserver.EventBusManager
import vn.telvazo.gamesdk.eventObserver.GoPlayEvent
import vn.telvazo.gamesdk.helper.GoPlayNetworkHelper
import vn.telvazo.gamesdk.helper.GoPlayPreferenceHelper

/** The GoPlay login SDK as the game starts it: its client, its login screen and the player's logout. */
class GoPlaySDK private constructor() {
    /**
     * Only init changes it; the private setter keeps other code from switching the environment
     * later.
     */
    var isSandBoxEnv = false
        private set
    /** The client that signs the script bridge's requests; CocosCreatorService.updateKeys sets it too. */
    var clientId: String? = null
    var clientSecret: String = ""
    var loginViewType = LoginViewType.GO_ID
    var hideSocialLogin = false

    /** The login screen logs the current saved account in by itself. */
    var autoLogin = false
    /**
     * Held weakly so that the singleton does not keep a finished game activity alive.
     */
    private var activityRef: WeakReference<Activity>? = null

    companion object {
        private val instance = GoPlaySDK()

        @JvmStatic
        fun getInstance() = instance
    }

    fun init(activity: Activity, isSandbox: Boolean, clientId: String, clientSecret: String): GoPlaySDK? {
        activityRef = WeakReference(activity)
        isSandBoxEnv = isSandbox
        this.clientId = clientId
        this.clientSecret = clientSecret
        GoPlayPreferenceHelper.getInstance(activity).also {
            it.clientId = clientId
            it.clientSecret = clientSecret
        }
        AccountManager.init(activity)
        // The network helper keeps the application context, which outlives every login screen.
        GoPlayNetworkHelper.getInstance(activity.applicationContext).also {
            it.doInit(activity.applicationContext)
            it.init(isSandbox, clientId, clientSecret)
        }
        // Always returns this and never null, so calls can be chained.
        return this
    }

    /** Opens the login screen over the game. */
    fun manualLogin() {
        activityRef?.get()?.let { it.startActivity(Intent(it, AuthenActivity::class.java)) }
    }

    /** Ends the player's session; with [forgetAccount] the saved account goes too. */
    fun logout(forgetAccount: Boolean) {
        // Without a live activity nothing happens at all, not even the Logout event.
        val activity = activityRef?.get() ?: return
        // The server ends the session's token; the device forgets it at once.
        GoPlayNetworkHelper.getInstance(activity).logout(null, null)
        GoPlayPreferenceHelper.getInstance(activity).clearSession()
        if (forgetAccount) AccountManager.logoutCurrent()
        EventBusManager.trySendEvent(GoPlayEvent.Logout)
    }
}
