package com.galvano.platform.account.idp

import android.app.Activity
import android.os.Bundle
import com.galvano.platform.common.JoypleGameInfoManager
import com.galvano.platform.common.core.AuthType
import com.galvano.platform.common.core.JoypleResult
import com.galvano.platform.common.core.JoypleSharedPreferenceManager
import com.galvano.platform.common.utils.DeviceUtilsManager

/** Plays without an account: the account server knows the guest by this device's id. */
class AuthClientGuest : AuthClient() {
    override val authType = AuthType.GUEST
    override val idpImageUrl = ""
    override val isAccountLinkable = false
    override val isAccountChangeable = false

    override fun init(activity: Activity): JoypleResult<Void?> = JoypleResult.GetSuccessResult()
    override fun setExtraData(extraData: Bundle?) {}
    override fun idpLogin(activity: Activity): JoypleResult<Void?> = JoypleResult.GetSuccessResult()
    override fun idpAutoLogin(activity: Activity): JoypleResult<Void?> = JoypleResult.GetSuccessResult()
    override fun getIdpUserId(): String = DeviceUtilsManager.GetInstance().deviceId

    override fun notifySessionStatus() {
        val context = JoypleGameInfoManager.GetInstance().mainContext
        JoypleSharedPreferenceManager.setLoginType(context, authType)
        JoypleSharedPreferenceManager.setIsGuest(context, true)
    }

    override fun getAccountInfo(taskType: AccountTaskType): Map<String, Any> =
        mapOf("login_type" to authType.loginType, "id" to getIdpUserId())

    override fun authExpires(isMustNotify: Boolean) {}
}
