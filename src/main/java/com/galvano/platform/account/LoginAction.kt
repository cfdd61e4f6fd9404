/*
 * Logs in with the given AuthType through the service's auth client. It then finishes either
 * through the Facebook restriction UI or with a policy toast and a success callback.
 */
package com.galvano.platform.account

import android.app.Activity
import android.os.Bundle
import com.galvano.platform.account.exception.JoypleException
import com.galvano.platform.account.idp.AuthClient
import com.galvano.platform.common.JoypleGameInfoManager
import com.galvano.platform.common.core.AuthType
import com.galvano.platform.common.core.JoypleResult

/**
 * 로그인 실행 액션
 */
internal class LoginAction(
    private val authType: AuthType,
    private val service: JoypleAuthService,
    private val activity: Activity,
    private val extraData: Bundle?,
    private val callback: ((result: JoypleResult<Void?>) -> Unit)
) : () -> Unit {
    override fun invoke() {
        // 로그인 전에 토큰 확인
        if (authType == AuthType.AUTO_LOGIN && !service.hasAccessToken(activity)) {
            // Auto login with no stored access token fails here, before any auth client is
            // created.
            throw JoypleException(
                -514,
                "CLIENT_AUTO_LOGIN_FAIL"
            )
        }
        // The !! throws if the service returns no client for this type.
        val authClient: AuthClient = service.getOrCreateAuthClient(activity, authType)!!
        if (extraData != null) {
            authClient.setExtraData(extraData)
        }
        authClient.authorize(activity)
        // The auth type is recorded only after authorize returns without throwing.
        service._currentAuthType = authType

        if (authType == AuthType.AUTO_LOGIN && JoypleGameInfoManager.GetInstance().isEnableFBRestrictionUI) {
            service.showFacebookRestrictionUI(activity, callback)
            // The restriction UI takes over the callback, so the toast and success below are
            // skipped.
            return
        }

        service.showPolicyToast(activity)
        JoypleResult.onSuccess(callback)
    }
}
