/*
 * Result handed back when the account screen closes; uiStateData stays empty unless something sets
 * it.
 */
package com.galvano.platform.account.model

/** How the account screen closed: withdrawn, a duplicate account found (its data in uiStateData) or closed. */
class JProfileUIState(val uiStateType: UIStateType) {
    enum class UIStateType { WITHDRAW, DUPLICATE_ACCOUNT, CLOSED }

    var uiStateData: String = ""
}
