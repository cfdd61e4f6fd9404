/*
 * Forwards an error code and message to JoypleResult.onError for the Boolean callback of the Play
 * Games login-state check.
 */
package com.galvano.platform.account

import com.galvano.platform.common.core.JoypleResult

/**
 * requestLoginStateByPgs() 에러 시 JoypleResult로 변환하는 콜백.
 */
internal class RequestLoginStateByPgsErrorCallback(
    private val callback: ((JoypleResult<Boolean>) -> Unit)
) : ((Int, String) -> Unit) {
    override fun invoke(errorCode: Int, errorMessage: String) {
        JoypleResult.onError(callback, errorCode, errorMessage)
    }
}
