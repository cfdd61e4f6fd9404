package com.galvano.platform.account.idp

import android.app.Activity
import android.os.Bundle
import com.galvano.platform.common.JoypleGameInfoManager
import com.galvano.platform.common.core.AuthType
import com.galvano.platform.common.core.JoypleResult
import com.galvano.platform.common.core.JoypleSharedPreferenceManager

/** Logs in again with the refresh token kept from the last login; the account keeps its own login type. */
class AuthClientRefreshToken : AuthClient() {
    override val authType = AuthType.REFRESH_TOKEN
    override val idpImageUrl = ""
    override val isAccountLinkable = false
    override val isAccountChangeable = false

    override fun init(activity: Activity): JoypleResult<Void?> = JoypleResult.GetSuccessResult()
    override fun setExtraData(extraData: Bundle?) {}
    override fun idpLogin(activity: Activity): JoypleResult<Void?> = JoypleResult.GetSuccessResult()
    override fun idpAutoLogin(activity: Activity): JoypleResult<Void?> = JoypleResult.GetSuccessResult()
    override fun getIdpUserId() = ""
    override fun notifySessionStatus() {}

    override fun getAccountInfo(taskType: AccountTaskType): Map<String, Any> = mapOf(
        "login_type" to authType.loginType,
        "refresh_token" to JoypleSharedPreferenceManager.getRefreshToken(JoypleGameInfoManager.GetInstance().mainContext),
    )

    override fun authExpires(isMustNotify: Boolean) {}
}
