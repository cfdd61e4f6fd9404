package com.galvano.platform.account

import com.galvano.platform.common.core.JoypleResult

/**
 * 이메일 계정 관리 에러 시 JoypleResult로 변환하는 콜백.
 */
internal class ManagementEmailAccountErrorCallback(
    private val callback: ((JoypleResult<Void?>) -> Unit)
) : ((Int, String) -> Unit) {
    override fun invoke(code: Int, errorInfo: String) {
        // Passes the code and message unchanged to the email management callback.
        JoypleResult.onError(callback, code, errorInfo)
    }
}
