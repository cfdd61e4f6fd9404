/*
 * Keeps SDK settings and the login session in one private SharedPreferences file that every caller
 * shares through GoPlaySingleTon. Each property reads straight from the file and writes with
 * apply, which updates the in-memory copy at once and saves to disk in the background. setSession
 * and clearSession handle the three session keys together.
 */
package vn.telvazo.gamesdk.helper

import android.content.Context
import android.content.SharedPreferences
import vn.telvazo.gamesdk.core.GoPlaySingleTon
import vn.telvazo.gamesdk.core.GoPlaySingleTonBase
import vn.telvazo.gamesdk.models.GoPlaySession

/** The SDK's settings (client, API address, logging) and the logged-in player's session. */
class GoPlayPreferenceHelper private constructor(context: Context) : GoPlaySingleTonBase<Context>() {
    /**
     * Built from the application context, so passing an Activity to getInstance does not keep that
     * activity alive.
     */
    private val prefs: SharedPreferences = context.applicationContext.getSharedPreferences("com.goplay.gamesdk", Context.MODE_PRIVATE)

    companion object : GoPlaySingleTon<GoPlayPreferenceHelper, Context>(::GoPlayPreferenceHelper)

    override fun doInit(arg: Context) {}

    private fun string(key: String) = prefs.getString(key, null)
    /**
     * putString with null removes the key, so setting a property to null makes its getter return
     * null again.
     */
    private fun put(key: String, value: String?) = prefs.edit().putString(key, value).apply()

    var isEnableLogging: Boolean
        get() = prefs.getBoolean("logging", false)
        set(value) = prefs.edit().putBoolean("logging", value).apply()
    var clientId: String?
        get() = string("client_id")
        set(value) = put("client_id", value)
    var clientSecret: String?
        get() = string("client_secret")
        set(value) = put("client_secret", value)

    /** The API address that replaces the SDK's own, e.g. a test server's; null for the SDK's. */
    var apiDomain: String?
        get() = string("api_domain")
        set(value) = put("api_domain", value)
    var accessToken: String?
        get() = string("access_token")
        set(value) = put("access_token", value)
    var refreshToken: String?
        get() = string("refresh_token")
        set(value) = put("refresh_token", value)
    var userName: String?
        get() = string("user_name")
        set(value) = put("user_name", value)

    fun setSession(session: GoPlaySession) {
        accessToken = session.accessToken
        refreshToken = session.refreshToken
        userName = session.userName
    }

    fun clearSession() {
        // Client id, secret, API domain and the logging flag survive this; only the three session
        // keys are removed.
        prefs.edit().remove("access_token").remove("refresh_token").remove("user_name").apply()
    }
}
