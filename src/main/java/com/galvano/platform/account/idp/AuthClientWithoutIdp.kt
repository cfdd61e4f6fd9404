/*
 * Base for the guest and refresh-token logins. Every outside-service step succeeds at once and
 * setExtraData ignores its Bundle. A login therefore reduces to the map that each subclass returns
 * from getAccountInfo, plus its own user id and session bookkeeping.
 */
package com.galvano.platform.account.idp

import android.app.Activity
import android.os.Bundle
import com.galvano.platform.common.core.JoypleResult

/** A login that no outside service signs: nothing to sign in to, show, link or expire there. */
abstract class AuthClientWithoutIdp : AuthClient() {
    override val idpImageUrl = ""
    override val isAccountLinkable = false
    override val isAccountChangeable = false

    override fun init(activity: Activity): JoypleResult<Void?> = JoypleResult.GetSuccessResult()
    override fun setExtraData(extraData: Bundle?) {}
    override fun idpLogin(activity: Activity): JoypleResult<Void?> = JoypleResult.GetSuccessResult()
    override fun idpAutoLogin(activity: Activity): JoypleResult<Void?> = JoypleResult.GetSuccessResult()
    override fun authExpires(isMustNotify: Boolean) {}
}
