/*
 * Requests a withdrawal revoke for the uid. On success, it logs in through JoypleAuthService with
 * the returned tokens and the configured revoke-withdrawal auth type.
 */
package com.galvano.platform.account

import android.app.Activity
import com.galvano.platform.account.net.JoypleAccountAPINew
import com.galvano.platform.common.JoypleGameInfoManager
import com.galvano.platform.common.core.JoypleResult

internal class RevokeWithdrawalAction(
    private val uid: String,
    private val callback: (JoypleResult<Void?>) -> Unit,
    private val service: JoypleAuthService,
    private val activity: Activity
) : () -> Unit {

    override fun invoke() {
        val response = JoypleAccountAPINew.requestRevokeWithdrawal(uid)
        if (!response.isSuccess) {
            // A failed revoke stops here, so no login is attempted.
            JoypleResult.onError(callback, response.errorCode, response.errorMessage)
            return
        }

        // Null content leaves both tokens null, and a missing key gives an empty string. Either
        // value goes to loginWithToken as is.
        val token = response.content?.optString("token")
        val refreshToken = response.content?.optString("refresh_token")
        val loginType = JoypleGameInfoManager.GetInstance().getRevokeWithdrawalAuthType()

        service.loginWithToken(activity, loginType, token, refreshToken, RevokeWithdrawalLoginCallback(callback))
    }
}
