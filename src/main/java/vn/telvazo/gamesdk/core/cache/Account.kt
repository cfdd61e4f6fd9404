package vn.telvazo.gamesdk.core.cache

import java.util.Date

/**
 * A saved credential for one user.
 */
data class Account(
    val userId: Int,
    val username: String,
    val credential: String,
    val lastLogin: Date = Date(),
)
