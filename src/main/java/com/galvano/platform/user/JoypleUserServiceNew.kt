/*
 * Keeps one eagerly created instance that loads the current user's profile. The sync method calls
 * the account server, parses the answer and caches the profile in JoypleData. The async method
 * runs that same path through JoypleUtils.asyncRunApi and passes the result to the callback.
 */
package com.galvano.platform.user

import android.app.Activity
import com.galvano.platform.account.model.JoypleProfile
import com.galvano.platform.account.net.JoypleAccountAPINew
import com.galvano.platform.account.model.local.JoypleData
import com.galvano.platform.common.core.JoypleResult
import com.galvano.platform.common.internal.net.http.HttpMethod
import com.galvano.platform.common.utils.JoypleUtils
import org.json.JSONObject

/** The logged-in user's profile, fetched from the account server and kept in JoypleData. */
class JoypleUserServiceNew private constructor() {
    companion object {
        private val INSTANCE = JoypleUserServiceNew()

        @JvmStatic
        fun getInstance() = INSTANCE
    }

    /** Fetches the profile on the calling thread; the result's content is the profile. */
    fun requestProfileSync(activity: Activity?): JoypleResult<JoypleProfile?> {
        val result = JoypleAccountAPINew.call("/v2/user/profile", method = HttpMethod.GET)
        // On failure the server's result is wrapped as it is, and the cached profile stays as it
        // was.
        if (!result.isSuccess) return JoypleResult.GetFailResult(result)
        // A success without content is parsed as an empty JSON object rather than treated as a
        // failure.
        val profile = JoypleProfile.from(result.content ?: JSONObject())
        JoypleData.getInstance().profile = profile
        return JoypleResult.GetSuccessResult(profile)
    }

    /** The same, off the UI thread, for the game. */
    fun requestProfile(activity: Activity?, callback: (JoypleResult<JoypleProfile?>) -> Unit) =
        JoypleUtils.asyncRunApi({ requestProfileSync(activity) }, callback)
}
