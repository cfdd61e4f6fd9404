/*
 * Unlike the other error callbacks here, wraps the code and message in JoypleResult.GetFailResult
 * and delivers it through IJoypleResultCallback.onResult.
 */
package com.galvano.platform.account

import com.galvano.platform.common.core.IJoypleResultCallback
import com.galvano.platform.common.core.JoypleResult

/**
 * requestUserCountryCode() 에러 시 JoypleResult로 변환하는 콜백.
 */
internal class RequestUserCountryCodeErrorCallback(
    private val callback: IJoypleResultCallback<String>
) : ((Int, String) -> Unit) {
    override fun invoke(errorCode: Int, errorMessage: String) {
        callback.onResult(JoypleResult.GetFailResult(errorCode, errorMessage))
    }
}
