/*
 * Turns the result of the login UI activity into a JoypleResult for the stored callback. It first
 * clears the loading manager's running-UI flag. Result code 15012 is then reported as an error and
 * every other code as success.
 */
package com.galvano.platform.account

import android.content.Intent
import com.galvano.platform.common.JoypleLoadingManager
import com.galvano.platform.common.core.JoypleProxyActivity
import com.galvano.platform.common.core.JoypleResult

/**
 * 로그인 UI Activity의 결과를 처리.
 * 
 * loginByUI()에서 사용.
 */
internal class LoginByUIActivityListener(
    private val callback: ((JoypleResult<Void?>) -> Unit)
) : JoypleProxyActivity.ActivityListenerOnActivityResult() {
    
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Cleared before branching, so the flag resets on both the success and the error paths.
        JoypleLoadingManager.GetInstance().setRunJoypleUI(false)
        
        // 15012: 로그인 UI가 에러로 종료된 경우의 결과 코드
        if (resultCode == 15012) {
            if (data != null) {
                // Missing extras or a missing key fall back to -500 and "CLIENT_ON_ERROR".
                val errorCode = data.extras?.getInt("error_code", -500) ?: -500
                val errorMessage = data.extras?.getString("error_msg", "CLIENT_ON_ERROR") ?: "CLIENT_ON_ERROR"
                JoypleResult.onError(callback, errorCode, errorMessage)
            } else {
                // An error result with no Intent is reported as -501, "USER_LOGIN_CANCELED".
                JoypleResult.onError(callback, -501, "USER_LOGIN_CANCELED")
            }
        } else {
            JoypleResult.onSuccess(callback)
        }
    }
}
