package com.galvano.platform.account

import com.galvano.platform.common.core.JoypleResult

/**
 * 단일 IDP 로그인 에러 시 JoypleResult로 변환하는 콜백.
 */
internal class OnlyIdpLoginErrorCallback(
    private val callback: ((JoypleResult<Void?>) -> Unit)
) : ((Int, String) -> Unit) {
    override fun invoke(errorCode: Int, errorMessage: String) {
        // Passes the error code and message unchanged to the IDP login callback.
        JoypleResult.onError(callback, errorCode, errorMessage)
    }
}
