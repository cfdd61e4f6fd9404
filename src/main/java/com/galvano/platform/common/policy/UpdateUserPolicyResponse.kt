/*
 * Wraps a policy-update reply's JSON object in a SyncResponse, without inspecting or changing it.
 */
package com.galvano.platform.common.policy

import com.galvano.platform.common.internal.net.SyncResponse
import org.json.JSONObject

internal object UpdateUserPolicyResponse:(JSONObject)-> SyncResponse {
    override fun invoke(it: JSONObject): SyncResponse {
        return SyncResponse(it)
    }
}
