/*
 * Turns an error into a failed JoypleResult that keeps the original error code but swaps the
 * incoming message for the localized ui_main_default_error text.
 */
package com.galvano.platform.account

import com.galvano.platform.common.core.JoypleResult
import com.galvano.platform.common.database.LanguageDataAdapter

internal class FacebookRestrictionErrorCallback(
    private val callback: (JoypleResult<Void?>) -> Unit
) : (Int, String) -> Unit {

    override fun invoke(errorCode: Int, errorMessage: String) {
        val message = LanguageDataAdapter.GetInstance().getLocalizeString("ui_main_default_error")
        JoypleResult.onError(callback, errorCode, message)
    }
}
