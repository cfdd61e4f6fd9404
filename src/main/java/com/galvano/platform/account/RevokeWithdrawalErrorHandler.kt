package com.galvano.platform.account

import android.app.Activity

import com.galvano.platform.common.core.JoypleResult
import com.galvano.platform.common.utils.MessageUtils

/**
 * 회원탈퇴 철회 에러 핸들러
 * 회원탈퇴 철회 처리 중 발생한 에러를 처리
 */
internal class RevokeWithdrawalErrorHandler(
    private val activity: Activity,
    private val callback: (JoypleResult<Void?>) -> Unit
) : (Int, String) -> Unit {
    /**
     * Shows a toast chosen by the error code, then forwards the same code and message to the
     * callback.
     */
    override fun invoke(errorCode: Int, errorMessage: String) {
        MessageUtils.showErrorToast(activity, errorCode)
        JoypleResult.onError(callback, errorCode, errorMessage)
    }
}
