/*
 * Forwards an error code and message to JoypleResult.onError for the callback that expects a
 * JSONObject result from account verification.
 */
package com.galvano.platform.account

import com.galvano.platform.common.core.JoypleResult
import org.json.JSONObject

/**
 * requestVerifyAccount() 에러 시 JoypleResult로 변환하는 콜백.
 */
internal class RequestVerifyAccountErrorCallback(
    private val callback: ((JoypleResult<JSONObject?>) -> Unit)
) : ((Int, String) -> Unit) {
    override fun invoke(errorCode: Int, errorMessage: String) {
        JoypleResult.onError(callback, errorCode, errorMessage)
    }
}
