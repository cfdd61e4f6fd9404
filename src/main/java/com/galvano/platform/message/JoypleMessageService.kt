/*
 * Sends the periodic advertising-push reminder for the player to the push server, and resets the
 * push flags kept in the shared game info. The singleton holds no state of its own.
 */
package com.galvano.platform.message

import android.content.Context
import com.galvano.platform.common.JoypleGameInfoManager
import com.galvano.platform.common.internal.net.JoypleHttpCallNew
import com.galvano.platform.common.internal.net.JoypleHttpRequest
import com.galvano.platform.common.internal.net.SyncResponse
import com.galvano.platform.common.internal.net.http.HttpMethod
import com.galvano.platform.common.internal.net.http.HttpRequestType
import com.galvano.platform.common.server.JoypleServer
import com.galvano.platform.common.utils.JoypleUtils

/** The player's push settings at the push server. */
class JoypleMessageService private constructor() {
    companion object {
        @JvmStatic
        val instance: JoypleMessageService by lazy { JoypleMessageService() }
    }

    /** Tells the push server that the player was reminded of the advertising-push consent (Korean law, every two years). */
    fun updateAdPushStatusByRegularly() {
        // The request block, passed to asyncRunApi with an empty second lambda, POSTs with the
        // AUTHORIZATION request type to pushServerUrl plus /v2/push/ad/regularly and returns the
        // SyncResponse's joypleResult.
        JoypleUtils.asyncRunApi({
            JoypleHttpCallNew.get(
                JoypleHttpRequest.Builder(JoypleServer.getInstance().pushServerUrl + "/v2/push/ad/regularly")
                    .method(HttpMethod.POST).requestType(HttpRequestType.AUTHORIZATION).build()
            ) { SyncResponse(it) }.joypleResult
        }, {})
    }

    /** Drops the push notices kept for the player who leaves (the consent toasts not shown yet). */
    fun pushInfoClear(context: Context?) {
        // Only the local night and advertising push flags are turned off; no request is sent.
        JoypleGameInfoManager.GetInstance().nightPush = false
        JoypleGameInfoManager.GetInstance().adPush = false
    }
}
