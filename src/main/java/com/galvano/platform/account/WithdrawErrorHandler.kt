package com.galvano.platform.account

import com.galvano.platform.common.core.JoypleResult

/**
 * 회원탈퇴 에러 핸들러
 * 회원탈퇴 처리 중 발생한 에러를 처리
 */
internal class WithdrawErrorHandler(
    private val callback: (JoypleResult<Void?>) -> Unit
) : (Int, String) -> Unit {
    /**
     * Forwards the error to the callback without showing anything to the user.
     */
    override fun invoke(errorCode: Int, errorMessage: String) {
        JoypleResult.onError(callback, errorCode, errorMessage)
    }
}
