/*
 * Logs in as a guest by sending this device's id as the account id under "id", with the guest
 * login type. After login, notifySessionStatus records the guest login type and sets the guest
 * flag in shared preferences, so later code can tell this session came from a guest.
 */
package com.galvano.platform.account.idp

import com.galvano.platform.common.JoypleGameInfoManager
import com.galvano.platform.common.core.AuthType
import com.galvano.platform.common.core.JoypleSharedPreferenceManager
import com.galvano.platform.common.utils.DeviceUtilsManager

/** Plays without an account: the account server knows the guest by this device's id. */
class AuthClientGuest : AuthClientWithoutIdp() {
    override val authType = AuthType.GUEST

    override fun getIdpUserId(): String = DeviceUtilsManager.GetInstance().deviceId

    override fun notifySessionStatus() {
        val context = JoypleGameInfoManager.GetInstance().mainContext
        JoypleSharedPreferenceManager.setLoginType(context, authType)
        JoypleSharedPreferenceManager.setIsGuest(context, true)
    }

    /**
     * These two keys are the whole login map; there is no password, only the device id.
     */
    override fun getAccountInfo(taskType: AccountTaskType): Map<String, Any> =
        mapOf("login_type" to authType.loginType, "id" to getIdpUserId())
}
