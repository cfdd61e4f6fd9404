/*
 * Defines the account-setting screens and title-bar styles as plain values. The two
 * password-change screens are data classes, so two instances are equal only when their email and
 * current password match.
 */
package com.galvano.platform.account.ui.compose.accountsetting

/** The account screens; the password change carries the email and, in its second step, the current password. */
sealed class ScreenState {
    object Main : ScreenState()
    object Delete : ScreenState()
    object Linker : ScreenState()
    object EmailJoin : ScreenState()
    data class EmailPwChange1(val email: String) : ScreenState()
    data class EmailPwChange2(val email: String, val prePassword: String) : ScreenState()
}

/** How the title bar of an account screen is drawn. */
enum class AccountTitleBgType { Main, OnlyTitleLine, SubContent }
