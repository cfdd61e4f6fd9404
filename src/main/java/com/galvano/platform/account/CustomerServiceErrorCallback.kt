/*
 * Turns an error code and message into a failed JoypleResult, passing both values unchanged to the
 * wrapped callback.
 */
package com.galvano.platform.account

import com.galvano.platform.common.core.JoypleResult

internal class CustomerServiceErrorCallback(
    private val callback: (JoypleResult<Void?>) -> Unit
) : (Int, String) -> Unit {

    override fun invoke(errorCode: Int, errorMessage: String) {
        JoypleResult.onError(callback, errorCode, errorMessage)
    }
}
