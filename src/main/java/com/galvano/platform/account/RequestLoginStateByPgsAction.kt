/*
 * Asks the Google Play Games service whether the user is logged in and reports the answer as a
 * Boolean. An error result throws instead of reaching the callback.
 */
package com.galvano.platform.account

import android.app.Activity
import com.galvano.platform.common.core.JoypleResult
import com.galvano.platform.common.utils.JoypleUtils
import com.galvano.platform.playgame.JoypleGooglePlayGameService

/**
 * Google Play Game 로그인 상태 확인 내부 로직.
 * 
 * JoypleGooglePlayGameService.requestLoginStateByPGS()를 동기로 실행.
 */
internal class RequestLoginStateByPgsAction(
    private val activity: Activity,
    private val callback: ((JoypleResult<Boolean>) -> Unit)
) : (() -> Unit) {
    
    override fun invoke() {
        // Content that is missing or not a Boolean is reported as false, not as an error.
        val isLogin = JoypleUtils.throwException(
            JoypleGooglePlayGameService.instance.requestLoginStateByPGS(activity)
        ).content as? Boolean ?: false
        JoypleResult.onSuccess(callback, isLogin)
    }
}
