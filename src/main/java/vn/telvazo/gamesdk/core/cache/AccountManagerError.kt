/*
 * Sealed set of throwable errors; Keychain carries a numeric code and AccountLimitReached carries
 * max, so a when can cover every case.
 */
package vn.telvazo.gamesdk.core.cache

sealed class AccountManagerError : Throwable() {
    object EncodeFailed : AccountManagerError()
    object DecodeFailed : AccountManagerError()
    data class Keychain(val code: Int) : AccountManagerError()
    data class AccountLimitReached(val max: Int) : AccountManagerError()
}
