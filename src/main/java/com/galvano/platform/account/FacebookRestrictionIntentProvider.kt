/*
 * Builds an Intent for ComposeMainActivity that carries one int extra, joyple_main_ui_type, taken
 * from FACEBOOK_RESTRICTION_LINK_UI.
 */
package com.galvano.platform.account

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.galvano.platform.account.ui.compose.ComposeMainActivity

internal class FacebookRestrictionIntentProvider(
    private val activity: Activity
) : () -> Intent {

    override fun invoke(): Intent {
        // This UI type extra makes ComposeMainActivity open the Facebook restriction link screen.
        val loginUIType = JoypleUIType.FACEBOOK_RESTRICTION_LINK_UI.loginUIType

        val bundle = Bundle()
        // ProfileIntentProvider uses this same key with ACCOUNT_SETTING_UI, so only this value
        // tells the two screens apart.
        bundle.putInt("joyple_main_ui_type", loginUIType)

        val intent = Intent(activity, ComposeMainActivity::class.java)
        intent.putExtras(bundle)

        return intent
    }
}
