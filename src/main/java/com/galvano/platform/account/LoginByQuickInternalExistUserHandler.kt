/*
 * Picks the next step of quick login from an existing-user lookup: a found account goes to the
 * login UI, and anything else starts a guest login.
 */
package com.galvano.platform.account

import android.app.Activity
import com.galvano.platform.account.model.ExistUser
import com.galvano.platform.common.core.AuthType
import com.galvano.platform.common.core.JoypleResult
import com.galvano.platform.common.log.JoypleLogger

/**
 * 빠른 로그인 내부 기존 유저 확인 핸들러
 */
internal class LoginByQuickInternalExistUserHandler(
    private val service: JoypleAuthService,
    private val activity: Activity,
    private val callback: ((result: JoypleResult<Void?>) -> Unit)
) : (JoypleResult<ExistUser>) -> Unit {
    override fun invoke(existUserResult: JoypleResult<ExistUser>) {
        // A failed lookup, null content or a false IsExistUserAll all fall through to the guest
        // branch.
        if (existUserResult.isSuccess && existUserResult.content?.IsExistUserAll() == true) {
            JoypleLogger.d("JoypleAuthService loginByQuick(checkExistUserWithJdid :: LoginUI)")
            service.loginByUI(activity, JoypleUIType.LOGIN_UI, callback)
        } else {
            JoypleLogger.d("JoypleAuthService loginByQuick(GUEST)")
            // Guest login gets no extra data and reuses the same callback.
            service.login(activity, AuthType.GUEST, null, callback)
        }
    }
}
