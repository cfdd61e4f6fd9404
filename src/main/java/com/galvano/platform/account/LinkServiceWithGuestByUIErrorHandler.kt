/*
 * Reports a failed guest-link UI flow to the optional profile-UI callback, keeping the error code
 * but replacing the message with the localized ui_main_default_error string.
 */
package com.galvano.platform.account

import com.galvano.platform.account.model.JProfileUIState
import com.galvano.platform.common.core.JoypleResult
import com.galvano.platform.common.database.LanguageDataAdapter

/**
 * 게스트 계정 연결 UI 에러 처리 핸들러
 */
internal class LinkServiceWithGuestByUIErrorHandler(
    private val callback: ((result: JoypleResult<JProfileUIState>) -> Unit)?
) : (Int, String) -> Unit {
    override fun invoke(
        errorCode: Int,
        errorMsg: String
    ) {
        // The incoming errorMsg is dropped; for example, code -500 with any message reaches the
        // callback as -500 with the generic localized text.
        JoypleResult.onError(
            callback,
            errorCode,
            LanguageDataAdapter.GetInstance().getLocalizeString(
                "ui_main_default_error"
            )
        )
    }
}
