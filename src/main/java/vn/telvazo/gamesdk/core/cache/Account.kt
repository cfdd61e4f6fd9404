package vn.telvazo.gamesdk.core.cache

import java.util.Date

/**
 * A saved credential for one user, with its kind of account (AccountType's value, 0 when not known).
 */
data class Account(
    val userId: Int,
    val username: String,
    val credential: String,
    val lastLogin: Date = Date(),
    val accountType: Int = 0,
)
