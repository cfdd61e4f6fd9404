/*
 * Adapts an (error code, message) failure into the Boolean guest-check callback, passing both
 * values unchanged to JoypleResult.onError.
 */
package com.galvano.platform.account

import com.galvano.platform.common.core.JoypleResult

/**
 * 게스트 존재 확인 에러 처리 핸들러
 */
internal class CheckExistGuestErrorHandler(
    private val callback: ((result: JoypleResult<Boolean>) -> Unit)
) : (Int, String) -> Unit {
    override fun invoke(errorCode: Int, errorMsg: String) {
        JoypleResult.onError(callback, errorCode, errorMsg)
    }
}
