/*
 * Passes a logout error code and message unchanged to JoypleResult.onError for the wrapped
 * callback.
 */
package com.galvano.platform.account

import com.galvano.platform.common.core.JoypleResult

/**
 * logout() 에러 시 JoypleResult로 변환하는 콜백.
 */
internal class LogoutErrorCallback(
    private val callback: ((JoypleResult<Void?>) -> Unit)
) : ((Int, String) -> Unit) {
    override fun invoke(errorCode: Int, errorMessage: String) {
        JoypleResult.onError(callback, errorCode, errorMessage)
    }
}
