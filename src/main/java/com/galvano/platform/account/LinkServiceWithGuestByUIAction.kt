/*
 * Prepares the account-setting screen used to link a guest account. It restores the session from
 * stored token info, runs a synchronous profile request, then returns an Intent for
 * ComposeMainActivity tagged with the account-setting UI type.
 */
package com.galvano.platform.account

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.galvano.platform.account.ui.compose.ComposeMainActivity
import com.galvano.platform.common.utils.JoypleUtils
import com.galvano.platform.user.JoypleUserServiceNew

/**
 * 게스트 계정 연결 UI 액션
 * @param activity 액티비티
 */
internal class LinkServiceWithGuestByUIAction(
    private val activity: Activity
) : () -> Intent {

    override fun invoke(): Intent {
        // The session restore runs first, so the profile request below happens after it.
        JoypleSession.instance.restoreSessionByTokenInfo()
        JoypleUtils.throwException(
            JoypleUserServiceNew.getInstance().requestProfileSync(activity)
        )

        val mainUIBundle = Bundle()
        // The joyple_main_ui_type key is the same one LoginByUIIntentFactory uses for its UI type.
        mainUIBundle.putInt(
            "joyple_main_ui_type",
            JoypleUIType.ACCOUNT_SETTING_UI.loginUIType
        )
        val mainUIIntent = Intent(activity, ComposeMainActivity::class.java)
        mainUIIntent.putExtras(mainUIBundle)
        return mainUIIntent
    }
}
