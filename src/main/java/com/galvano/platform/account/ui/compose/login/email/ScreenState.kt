/*
 * Lists the email login, join and find-password pages. Login1 and Join are singletons, while the
 * others are data classes compared by the email they carry.
 */
package com.galvano.platform.account.ui.compose.login.email

/** The email screens; the ones that carry the email typed so far are compared by it. */
sealed class ScreenState {
    object Login1 : ScreenState()
    object Join : ScreenState()
    data class Login2(val email: String) : ScreenState()
    data class JoinPassword1(val email: String) : ScreenState()
    data class JoinPassword2(val email: String) : ScreenState()
    data class FindPassword(val email: String) : ScreenState()
    data class FindPasswordComplete(val email: String) : ScreenState()
}
