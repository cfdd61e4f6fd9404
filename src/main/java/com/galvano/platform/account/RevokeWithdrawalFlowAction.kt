/*
 * Undoes an account withdrawal for uid and then logs the user back in. revokeWithdrawal calls the
 * account server on the calling thread and blocks until it answers. On failure it stops after
 * reporting the error. On success it hands the returned tokens, with the same activity and
 * authType, to JoypleAuthService.loginWithToken. A RevokeWithdrawalFlowCallback built from the
 * caller's callback receives that login's outcome. The callback therefore hears either the revoke
 * failure or the result of the new login, never both.
 */
package com.galvano.platform.account

import android.app.Activity

import com.galvano.platform.account.net.JoypleAccountAPINew
import com.galvano.platform.common.core.AuthType
import com.galvano.platform.common.core.JoypleResult
import com.galvano.platform.common.database.LanguageDataAdapter
import com.galvano.platform.common.utils.MessageUtils

/**
 * 회원탈퇴 철회 액션 클래스
 * 회원탈퇴 철회 로직을 독립적으로 처리
 */
internal class RevokeWithdrawalFlowAction(
    private val uid: String,
    private val activity: Activity,
    private val localize: LanguageDataAdapter,
    private val callback: (JoypleResult<Void?>) -> Unit,
    private val service: JoypleAuthService,
    private val authType: AuthType
) {
    /**
     * 회원탈퇴 철회 실행
     * 회원탈퇴 철회 API 호출 후 재로그인 수행
     */
    fun revokeWithdrawal() {
        // The call returns its result directly, so the login step below starts only after the
        // server has answered.
        val result = JoypleAccountAPINew.requestRevokeWithdrawal(uid)

        // On failure the user sees a generic error toast, the callback gets the server's code and
        // message, and no login is attempted.
        if (!result.isSuccess) {
            MessageUtils.toast(activity, localize.getLocalizeString("ui_main_default_error"))
            JoypleResult.onError(callback, result.errorCode, result.errorMessage)
            return
        }

        // If content is null, both tokens stay null and are passed to loginWithToken. optString
        // gives an empty string for a missing key.
        val token = result.content?.optString("token")
        val refreshToken = result.content?.optString("refresh_token")

        // 새로운 토큰으로 로그인 수행
        service.loginWithToken(
            activity,
            authType,
            token,
            refreshToken,
            RevokeWithdrawalFlowCallback(callback, activity, localize)
        )
    }
}
