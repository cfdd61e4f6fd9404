/*
 * Reuses the email client's credential handling and login check, but marks the account as neither
 * linkable nor changeable.
 */
package com.galvano.platform.account.idp

import com.galvano.platform.common.core.AuthType

/** Signs up a Joyple account with an email and password, then logs it in. */
class AuthClientJoin : AuthClientJoyple() {
    override val authType = AuthType.JOIN
    override val isAccountLinkable = false
    override val isAccountChangeable = false
}
