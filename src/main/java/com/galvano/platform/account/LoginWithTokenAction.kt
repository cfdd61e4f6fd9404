/*
 * Logs in with a given token pair and reports success through the callback. It checks both tokens,
 * then has the service's auth client for authType authorize with them, then records authType on
 * the service. Failures leave as exceptions, not through the callback.
 */
package com.galvano.platform.account

import android.app.Activity
import com.galvano.platform.account.exception.JoypleException
import com.galvano.platform.common.core.AuthType
import com.galvano.platform.common.core.JoypleResult

/**
 * loginWithToken() 내부 로직.
 * 
 * 토큰 검증 후 인증 클라이언트에 authorize() 호출.
 */
internal class LoginWithTokenAction(
    private val accessToken: String?,
    private val refreshToken: String?,
    private val service: JoypleAuthService,
    private val activity: Activity,
    private val authType: AuthType,
    private val callback: ((JoypleResult<Void?>) -> Unit)
) : (() -> Unit) {
    
    override fun invoke() {
        // A null or empty token throws -611 before the auth client is fetched, so _currentAuthType
        // stays as it was.
        if (accessToken.isNullOrEmpty() || refreshToken.isNullOrEmpty()) {
            throw JoypleException(-611, "JOYPLE_SERVER_JSON_PARSE_ERROR")
        }
        
        val authClient = service.getOrCreateAuthClient(activity, authType)
        authClient.authorize(activity, accessToken, refreshToken)
        // Set only after authorize returns.
        service._currentAuthType = authType
        
        JoypleResult.onSuccess(callback)
    }
}
