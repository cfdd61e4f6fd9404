package com.galvano.platform.account.net

import com.galvano.platform.common.core.JoypleResult
import com.galvano.platform.common.internal.net.JoypleHttpCallNew
import com.galvano.platform.common.internal.net.JoypleHttpRequest
import com.galvano.platform.common.internal.net.SyncResponse
import com.galvano.platform.common.internal.net.http.HttpContentType
import com.galvano.platform.common.internal.net.http.HttpMethod
import com.galvano.platform.common.internal.net.http.HttpRequestType
import com.galvano.platform.common.server.JoypleServer
import org.json.JSONObject

/** The account server's calls; each sends on the calling thread, so jobs call it off the UI thread. */
object JoypleAccountAPINew {

    private fun post(path: String, body: JSONObject): JoypleResult<JSONObject> {
        val request = JoypleHttpRequest.Builder(JoypleServer.getInstance().accountServerUrl + path)
            .method(HttpMethod.POST)
            .contentType(HttpContentType.JSON)
            .requestType(HttpRequestType.AUTHORIZATION)
            .parameters(body)
            .build()
        return JoypleHttpCallNew.get(request) { SyncResponse(it) }.joypleResult
    }

    /** Tags the user with a value, e.g. "country" or "age_range_state". */
    fun registerTag(userKey: String, tagKey: String, value: String) =
        post("/v2/user/tag", JSONObject().put("userkey", userKey).put("tag_key", tagKey).put("tag_value", value))
}
