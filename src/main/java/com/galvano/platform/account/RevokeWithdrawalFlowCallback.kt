/*
 * Handles a login result. A failure passes straight through, while a success shows a localized
 * withdrawal-cancel dialog before reporting success.
 */
package com.galvano.platform.account

import android.app.Activity
import com.galvano.platform.common.core.JoypleResult
import com.galvano.platform.common.database.LanguageDataAdapter
import com.galvano.platform.common.internal.JoypleDialog

internal class RevokeWithdrawalFlowCallback(
    private val callback: (JoypleResult<Void?>) -> Unit,
    private val activity: Activity,
    private val localize: LanguageDataAdapter
) : (JoypleResult<Void?>) -> Unit {

    override fun invoke(loginResult: JoypleResult<Void?>) {
        if (!loginResult.isSuccess) {
            JoypleResult.onError(callback, loginResult.errorCode, loginResult.errorMessage)
            return
        }

        // Success is reported from the positive button handler, not here. The caller therefore
        // hears nothing until that button is pressed, and the activity must still be able to host
        // the dialog.
        JoypleDialog.Builder(activity)
            .setTitle(localize.getLocalizeString("auth_withdrawal_cancel"))
            .setMainContent(localize.getLocalizeString("auth_withdrawal_cancel_success_guide"))
            .setPositiveButton { _, _ ->
                JoypleResult.onSuccess(callback)
            }
            .create()
            .show()
    }
}
