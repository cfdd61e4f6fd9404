/*
 * Maps the profile screen's activity result to a JProfileUIState. An error extra becomes a
 * failure, and otherwise the request code selects WITHDRAW, DUPLICATE_ACCOUNT or CLOSED. The
 * result code is never examined.
 */
package com.galvano.platform.account

import android.content.Intent
import com.galvano.platform.account.model.JProfileUIState
import com.galvano.platform.common.core.JoypleResult

internal class ProfileResultCallback(
    private val callback: (JoypleResult<JProfileUIState>) -> Unit
) : (Int, Int, Intent?) -> Unit {

    override fun invoke(requestCode: Int, resultCode: Int, data: Intent?) {
        if (data?.hasExtra("error") == true) {
            val error = data.takeIf { it.hasExtra("error") }

            error?.let {
                val errorBundle = it.extras?.getBundle("error")
                // A missing bundle or missing keys default to -500 and "CLIENT_ON_ERROR".
                val errorCode = errorBundle?.getInt("errorCode", -500) ?: -500
                val errorMessage = errorBundle?.getString("errorMsg", "CLIENT_ON_ERROR") ?: "CLIENT_ON_ERROR"

                JoypleResult.onError(callback, errorCode, errorMessage)
            }

            return
        }

        // Only 15004 and 15009 are singled out, so any other request code reports CLOSED. For
        // example, a null Intent with code 15001 reports CLOSED.
        val stateData = when (requestCode) {
            15004 -> {
                val state = JProfileUIState(JProfileUIState.UIStateType.WITHDRAW)
                state
            }
            15009 -> {
                val state = JProfileUIState(JProfileUIState.UIStateType.DUPLICATE_ACCOUNT)
                // With a null Intent or no "data" extra, uiStateData is an empty string rather
                // than null.
                state.uiStateData = data?.getStringExtra("data") ?: ""
                state
            }
            else -> {
                val state = JProfileUIState(JProfileUIState.UIStateType.CLOSED)
                state
            }
        }

        JoypleResult.onSuccess(callback, stateData)
    }
}
