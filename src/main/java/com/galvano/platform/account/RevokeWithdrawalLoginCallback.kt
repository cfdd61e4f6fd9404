/*
 * Relays a login result to the wrapped callback: a failure copies its code and message, and a
 * success is reported directly with no dialog.
 */
package com.galvano.platform.account

import com.galvano.platform.common.core.JoypleResult

internal class RevokeWithdrawalLoginCallback(
    private val callback: (JoypleResult<Void?>) -> Unit
) : (JoypleResult<Void?>) -> Unit {

    override fun invoke(loginResult: JoypleResult<Void?>) {
        if (!loginResult.isSuccess) {
            JoypleResult.onError(callback, loginResult.errorCode, loginResult.errorMessage)
            return
        }

        JoypleResult.onSuccess(callback)
    }
}
