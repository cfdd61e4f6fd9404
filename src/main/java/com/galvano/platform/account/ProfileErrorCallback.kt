/*
 * Reports a profile UI failure with the original error code and the localized
 * ui_main_default_error text in place of the incoming message.
 */
package com.galvano.platform.account

import com.galvano.platform.account.model.JProfileUIState
import com.galvano.platform.common.core.JoypleResult
import com.galvano.platform.common.database.LanguageDataAdapter

internal class ProfileErrorCallback(
    private val callback: (JoypleResult<JProfileUIState>) -> Unit
) : (Int, String) -> Unit {

    override fun invoke(errorCode: Int, errorMessage: String) {
        val message = LanguageDataAdapter.GetInstance().getLocalizeString("ui_main_default_error")
        JoypleResult.onError(callback, errorCode, message)
    }
}
