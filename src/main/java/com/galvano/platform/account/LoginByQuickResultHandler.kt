/*
 * Finishes a quick-login result. Success and most errors go straight to the callback, while error
 * codes -104 and -105 show a localized toast and then reopen the login UI.
 */
package com.galvano.platform.account

import android.app.Activity
import com.galvano.platform.common.core.JoypleResult
import com.galvano.platform.common.database.LanguageDataAdapter
import com.galvano.platform.common.utils.MessageUtils

internal class LoginByQuickResultHandler(
    private val callback: (result: JoypleResult<Void?>) -> Unit,
    private val activity: Activity,
    private val service: JoypleAuthService
) : (JoypleResult<Void?>) -> Unit {

    override fun invoke(result: JoypleResult<Void?>) {
        if (!result.isSuccess) {
            val isNotExistUserAll = listOf(
                -104,
                -105
            ).contains(result.errorCode)
            // For -104 the message is errorui_unregistered_account; -105 swaps in
            // errorui_login_block_label_title.
            if (isNotExistUserAll) {
                var warningMessage = LanguageDataAdapter.GetInstance().getLocalizeString(
                    "errorui_unregistered_account"
                )
                if (result.errorCode == -105) {
                    warningMessage = LanguageDataAdapter.GetInstance().getLocalizeString(
                        "errorui_login_block_label_title"
                    )
                }
                // The login UI opens from the toast's completion lambda with the same callback, so
                // for these codes the callback is not invoked here.
                MessageUtils.toast(activity, warningMessage, false) { _ ->
                    service.loginByUI(activity, JoypleUIType.LOGIN_UI, callback)
                }
                return
            }
            // Other failures forward their code, message and error data unchanged.
            JoypleResult.onError(callback, result.errorCode, result.errorMessage, result.errorData)
            return
        }
        JoypleResult.onSuccess(callback)
    }
}
