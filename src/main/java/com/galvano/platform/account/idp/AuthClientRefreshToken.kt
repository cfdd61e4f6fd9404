/*
 * Sends only the refresh token read from shared preferences, under the REFRESH_TOKEN login type.
 * notifySessionStatus does nothing, so the login type and guest flag saved by the earlier login
 * are left as they were. The user id is an empty string because no outside service names the user.
 */
package com.galvano.platform.account.idp

import com.galvano.platform.common.JoypleGameInfoManager
import com.galvano.platform.common.core.AuthType
import com.galvano.platform.common.core.JoypleSharedPreferenceManager

/** Logs in again with the refresh token kept from the last login; the account keeps its own login type. */
class AuthClientRefreshToken : AuthClientWithoutIdp() {
    override val authType = AuthType.REFRESH_TOKEN

    override fun getIdpUserId() = ""
    override fun notifySessionStatus() {}

    override fun getAccountInfo(taskType: AccountTaskType): Map<String, Any> = mapOf(
        "login_type" to authType.loginType,
        "refresh_token" to JoypleSharedPreferenceManager.getRefreshToken(JoypleGameInfoManager.GetInstance().mainContext),
    )
}
