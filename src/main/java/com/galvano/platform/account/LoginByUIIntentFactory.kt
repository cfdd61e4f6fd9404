/*
 * Builds the Intent that opens ComposeMainActivity for a UI login. It first announces
 * JOYPLE_AUTH_SHOW to the status manager, then stores the requested UI type in the extras.
 */
package com.galvano.platform.account

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.galvano.platform.account.ui.compose.ComposeMainActivity
import com.galvano.platform.common.JoypleStatusManager

/**
 * UI 기반 로그인 Intent 생성 액션
 */
internal class LoginByUIIntentFactory(
    private val activity: Activity,
    private val joypleUiType: JoypleUIType
) : () -> Intent {

    override fun invoke(): Intent {
        JoypleStatusManager.GetInstance().notityStatus(JoypleStatusManager.Status.JOYPLE_AUTH_SHOW)
        val mainUIBundle = Bundle()
        // AUTO_LOGIN is stored as LOGIN_UI's loginUIType, while every other JoypleUIType stores
        // its own value.
        if (joypleUiType == JoypleUIType.AUTO_LOGIN) {
            mainUIBundle.putInt(KEY_JOYPLE_MAIN_UI_TYPE, JoypleUIType.LOGIN_UI.loginUIType)
        } else {
            mainUIBundle.putInt(KEY_JOYPLE_MAIN_UI_TYPE, joypleUiType.loginUIType)
        }
        val mainUIIntent = Intent(activity, ComposeMainActivity::class.java)
        mainUIIntent.putExtras(mainUIBundle)
        return mainUIIntent
    }

    companion object {
        private const val KEY_JOYPLE_MAIN_UI_TYPE = "joyple_main_ui_type"
    }
}
