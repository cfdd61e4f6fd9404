/*
 * Turns the activity result of the guest-link screen into a JProfileUIState or an error for the
 * callback. An Intent that carries an error extra always takes the error path. Otherwise the
 * result code selects withdrawal, a duplicate account with its data string, or a plain closed
 * state.
 */
package com.galvano.platform.account

import android.content.Intent
import android.os.Bundle
import com.galvano.platform.account.model.JProfileUIState
import com.galvano.platform.common.core.JoypleResult

/**
 * 게스트 계정 연결 결과 처리 핸들러
 */
internal class LinkServiceWithGuestByUIResultHandler(
    private val callback: ((result: JoypleResult<JProfileUIState>) -> Unit)?
) : (Int, Int, Intent?) -> Unit {
    override fun invoke(
        resultCode: Int,
        requestCode: Int,
        data: Intent?
    ) {
        // Only an Intent with an error extra counts as a failure; a null Intent goes to the
        // result-code branch.
        val errorResultIntent = data?.takeIf { it.hasExtra("error") }
        if (errorResultIntent == null) {
            when (resultCode) {
                // 회원 탈퇴
                15004 -> {
                    JoypleResult.onSuccess(callback, JProfileUIState(JProfileUIState.UIStateType.WITHDRAW))
                }
                // 중복 계정
                15009 -> {
                    val state = JProfileUIState(JProfileUIState.UIStateType.DUPLICATE_ACCOUNT)
                    // A missing data extra or a null Intent gives an empty string.
                    state.uiStateData = data?.getStringExtra("data") ?: ""
                    JoypleResult.onSuccess(callback, state)
                }
                else -> {
                    // Any other code, including the standard OK and canceled results, is reported
                    // as a CLOSED success.
                    JoypleResult.onSuccess(callback, JProfileUIState(JProfileUIState.UIStateType.CLOSED))
                }
            }
        } else {
            // If the error extra is not a Bundle, errorInfo is null and both defaults apply; a
            // bundle holding only errorMsg yields code -500 with that message.
            val errorInfo: Bundle? = errorResultIntent.extras?.getBundle("error")
            val errorCode = errorInfo?.getInt(
                "errorCode",
                -500
            ) ?: -500
            val errorMsg = errorInfo?.getString(
                "errorMsg",
                "CLIENT_ON_ERROR"
            ) ?: "CLIENT_ON_ERROR"
            JoypleResult.onError(callback, errorCode, errorMsg)
        }
    }
}
