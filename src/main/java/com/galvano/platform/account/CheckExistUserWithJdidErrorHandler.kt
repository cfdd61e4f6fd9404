package com.galvano.platform.account

import com.galvano.platform.account.model.ExistUser
import com.galvano.platform.common.core.JoypleResult

/**
 * JDID 기준 기존 사용자 존재 확인 에러 처리 핸들러
 */
internal class CheckExistUserWithJdidErrorHandler(
    private val callback: ((result: JoypleResult<ExistUser>) -> Unit)
) : (Int, String) -> Unit {
    /**
     * Forwards the error code and message to the callback without changing them.
     */
    override fun invoke(errorCode: Int, errorMsg: String) {
        JoypleResult.onError(callback, errorCode, errorMsg)
    }
}
