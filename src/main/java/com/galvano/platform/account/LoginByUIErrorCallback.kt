/*
 * Adapts an (error code, message) pair to the JoypleResult callback by passing both unchanged to
 * JoypleResult.onError.
 */
package com.galvano.platform.account

import com.galvano.platform.common.core.JoypleResult

/**
 * loginByUI() 에러 시 JoypleResult로 변환하는 콜백.
 */
internal class LoginByUIErrorCallback(
    private val callback: ((JoypleResult<Void?>) -> Unit)
) : ((Int, String) -> Unit) {
    override fun invoke(code: Int, errorInfo: String) {
        JoypleResult.onError(callback, code, errorInfo)
    }
}
