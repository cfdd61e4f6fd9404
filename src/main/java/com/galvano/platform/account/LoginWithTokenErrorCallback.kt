/*
 * Forwards the error code and message to JoypleResult.onError for the wrapped callback and ignores
 * the JSONObject argument.
 */
package com.galvano.platform.account

import com.galvano.platform.common.core.JoypleResult
import org.json.JSONObject

/**
 * loginWithToken() 에러 시 JoypleResult로 변환하는 콜백.
 */
internal class LoginWithTokenErrorCallback(
    private val callback: ((JoypleResult<Void?>) -> Unit)
) : ((Int, String, JSONObject?) -> Unit) {
    override fun invoke(code: Int, msg: String, p: JSONObject?) {
        JoypleResult.onError(callback, code, msg)
    }
}
