/*
 * Requests the profile and hands the result to JoypleUtils.throwException. It then builds an
 * Intent that opens ComposeMainActivity on the account setting UI.
 */
package com.galvano.platform.account

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.galvano.platform.account.ui.compose.ComposeMainActivity
import com.galvano.platform.common.utils.JoypleUtils
import com.galvano.platform.user.JoypleUserServiceNew

internal class ProfileIntentProvider(
    private val activity: Activity
) : () -> Intent {

    override fun invoke(): Intent {
        val profileRequestResult = JoypleUserServiceNew.getInstance().requestProfileSync(activity)
        // This call runs before any Intent is built, and its return value is not used.
        JoypleUtils.throwException(profileRequestResult)

        val bundle = Bundle()
        bundle.putInt("joyple_main_ui_type", JoypleUIType.ACCOUNT_SETTING_UI.loginUIType)

        val intent = Intent(activity, ComposeMainActivity::class.java)
        intent.putExtras(bundle)

        return intent
    }
}
