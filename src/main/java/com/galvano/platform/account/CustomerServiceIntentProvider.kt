/*
 * Builds the Intent that opens JoypleCustomerServiceActivity, packing the user key, game settings
 * from JoypleGameInfoManager, the device MCC and the caller's nickname, server and user-field JSON
 * into string extras. Values are read when invoke runs, not when the provider is constructed.
 */
package com.galvano.platform.account

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.galvano.platform.account.net.Profile
import com.galvano.platform.account.ui.JoypleCustomerServiceActivity
import com.galvano.platform.common.JoypleGameInfoManager
import com.galvano.platform.common.utils.CryptoUtil
import com.galvano.platform.common.utils.DeviceUtilsManager

internal class CustomerServiceIntentProvider(
    private val activity: Activity,
    private val gameNickName: String?,
    private val gameServerName: String?,
    private val userFieldsJson: String?
) : () -> Intent {

    override fun invoke(): Intent {
        // This stays empty when no user key is set, so the uid extra is then an empty string, not
        // an absent extra.
        var encryptUid = ""
        val decryptUid = Profile.loginUserKey
        if (decryptUid.isNotEmpty()) {
            // The user key is AES-encrypted with the game's crypto info before it is placed in the
            // Intent.
            encryptUid = CryptoUtil.AesEncryptWithCryptoInfo(decryptUid, JoypleGameInfoManager.GetInstance().getCryptoInfo())
        }

        val bundle = Bundle()
        bundle.putString("uid", encryptUid)
        bundle.putString("client_secret", JoypleGameInfoManager.GetInstance().getClientSecret())
        bundle.putString("lan", JoypleGameInfoManager.GetInstance().getJoypleLanguage())
        bundle.putString("mcc", DeviceUtilsManager.GetInstance().getMcc())
        bundle.putString("nickname", gameNickName)
        bundle.putString("server", gameServerName)
        bundle.putString("user_fields", userFieldsJson)

        val intent = Intent(activity, JoypleCustomerServiceActivity::class.java)
        intent.putExtras(bundle)

        return intent
    }
}
