/*
 * Pairs a password-change step with the account email and the current password, which defaults to
 * empty.
 */
package com.galvano.platform.account.ui.compose.accountsetting.subscreen

/** The step of a password change: checking the current password, then choosing the new one. */
enum class EmailChangeState { CheckPw, ChangePW }

data class EmailChangeData(val state: EmailChangeState, val email: String, val prePassword: String = "")
