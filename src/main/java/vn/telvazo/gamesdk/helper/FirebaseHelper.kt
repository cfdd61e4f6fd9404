/*
 * Keeps an application context set by initializeAnalyticsTracker and offers event and screen-view
 * entry points that only call canSend and ignore its false result, so neither one records
 * anything.
 */
package vn.telvazo.gamesdk.helper

import android.app.Activity
import android.content.Context

object FirebaseHelper {
    private const val TAG = "FirebaseHelper"
    private var sAppContext: Context? = null

    @Synchronized
    fun initializeAnalyticsTracker(context: Context) {
        sAppContext = context
    }

    /**
     * JvmOverloads lets Java callers leave out value, which then defaults to 0.
     */
    @JvmOverloads
    fun sendEvent(
        category: String?,
        action: String?,
        label: String?,
        value: Long = 0
    ) {
        // sending is disabled, canSend() always returns false
        canSend()
    }

    fun sendScreenView(
        activity: Activity,
        screenName: String?
    ) {
        // sending is disabled, canSend() always returns false
        canSend()
    }

    private fun canSend(): Boolean {
        return false
    }
}
