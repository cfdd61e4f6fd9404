/*
 * Turns an error code and message, both unchanged, into a failed JoypleResult for the wrapped
 * callback.
 */
package com.galvano.platform.account

import com.galvano.platform.common.core.JoypleResult

internal class ResetGuestErrorCallback(
    private val callback: (JoypleResult<Void?>) -> Unit
) : (Int, String) -> Unit {

    override fun invoke(errorCode: Int, errorMessage: String) {
        JoypleResult.onError(callback, errorCode, errorMessage)
    }
}
