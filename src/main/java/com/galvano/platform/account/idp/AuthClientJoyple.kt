/*
 * Handles an email-and-password login. setExtraData copies the credentials out of a Bundle, and
 * idpLogin only checks that both are non-empty, making no network call. setExtraData must run
 * before idpLogin, or both fields are empty and login fails with -500. After login,
 * notifySessionStatus saves an email login, the non-guest flag and the email to shared
 * preferences. AuthClientJoin inherits this and also writes EMAIL as the login type.
 */
package com.galvano.platform.account.idp

import android.app.Activity
import android.os.Bundle
import com.galvano.platform.common.JoypleGameInfoManager
import com.galvano.platform.common.core.AuthType
import com.galvano.platform.common.core.JoypleResult
import com.galvano.platform.common.core.JoypleSharedPreferenceManager

/** The Joyple account: an email and its password ("email", "pw"), for login and for linking to another account. */
open class AuthClientJoyple : AuthClient() {
    override val authType = AuthType.EMAIL
    override val idpImageUrl = ""
    override val isAccountLinkable = true
    override val isAccountChangeable = true

    protected var email = ""
    protected var password = ""

    override fun init(activity: Activity): JoypleResult<Void?> = JoypleResult.GetSuccessResult()

    override fun setExtraData(extraData: Bundle?) {
        // orEmpty turns a null Bundle or a missing key into an empty string, which idpLogin then
        // rejects.
        email = extraData?.getString("email").orEmpty()
        password = extraData?.getString("pw").orEmpty()
    }

    override fun idpLogin(activity: Activity): JoypleResult<Void?> =
        if (email.isEmpty() || password.isEmpty()) JoypleResult.GetFailResult(-500, "Email or password is empty")
        else JoypleResult.GetSuccessResult()

    /**
     * Auto login repeats the same check, so it fails with -500 once authExpires has cleared the
     * password.
     */
    override fun idpAutoLogin(activity: Activity) = idpLogin(activity)
    override fun getIdpUserId() = email

    /** The account is an email account whichever way it came in, and its email fills the next login screen. */
    override fun notifySessionStatus() {
        val context = JoypleGameInfoManager.GetInstance().mainContext
        JoypleSharedPreferenceManager.setLoginType(context, AuthType.EMAIL)
        JoypleSharedPreferenceManager.setIsGuest(context, false)
        JoypleSharedPreferenceManager.setLoginEmail(context, email)
    }

    /**
     * The keys "email" and "pw" match the ones setExtraData reads.
     */
    override fun getAccountInfo(taskType: AccountTaskType): Map<String, Any> =
        mapOf("login_type" to authType.loginType, "email" to email, "pw" to password)

    /** Forgets the password that was typed in. */
    override fun authExpires(isMustNotify: Boolean) {
        password = ""
    }
}
