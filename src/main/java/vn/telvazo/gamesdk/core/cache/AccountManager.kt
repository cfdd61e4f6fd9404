package vn.telvazo.gamesdk.core.cache

import android.content.Context
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.util.Date

/**
 * Encrypted on-device credential store backed by EncryptedSharedPreferences
 * (AES-256 via a MasterKey). Keeps up to 10 accounts sorted by lastLogin
 * newest-first, tracks the current user, re-pins the current user on removal,
 * updates credential/lastLogin and clears storage when the last account is removed.
 */
object AccountManager {

  private const val SERVICE = "com.vtc.sdk.accounts"
  private const val ACCOUNT_KEY = "account_list"
  private const val CURRENT_USER_KEY = "current_user_id"
  private const val MAX_ACCOUNTS = 10
  private val gson = Gson()

  /**
   * init must run before any other call; otherwise this property throws
   * UninitializedPropertyAccessException.
   */
  private lateinit var prefs: EncryptedSharedPreferences

  fun init(context: Context) {
    val masterKey = MasterKey.Builder(context)
      .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
      .build()
    prefs = EncryptedSharedPreferences.create(
      context,
      SERVICE,
      masterKey,
      EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
      EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
    ) as EncryptedSharedPreferences
  }

  /** All saved accounts, sorted newest lastLogin first. Empty on read/decode failure. */
  fun allAccounts(): List<Account> = runCatching { loadAccounts() }.getOrDefault(emptyList())

  /** The account whose userId matches the current-user pointer, or null. */
  fun currentAccount(): Account? {
    // -1 means no current user, so a userId of -1 can never be current.
    val currentId = prefs.getInt(CURRENT_USER_KEY, -1)
    if (currentId == -1) return null
    return allAccounts().firstOrNull { it.userId == currentId }
  }

  /** Upsert by userId (replaces the stored entry, re-sorts), then set as current. */
  fun saveAndSetCurrent(account: Account): Result<Unit> = runCatching {
    // Saving first means the current pointer is not moved when the account limit throws.
    saveInternal(account)
    setCurrent(account.userId)
  }

  /**
   * Remove a saved account. If it was current, the most recent remaining account
   * becomes current. Removing the last account clears all storage.
   */
  fun removeAccount(userId: Int): Result<Unit> = runCatching {
    val accounts = loadAccounts().toMutableList().apply { removeAll { it.userId == userId } }
    if (accounts.isEmpty()) {
      clearStorage()
    } else {
      persist(accounts)
      // The stored list is kept sorted newest-first, so first() is the most recent remaining
      // account.
      if (prefs.getInt(CURRENT_USER_KEY, -1) == userId) setCurrent(accounts.first().userId)
    }
  }

  /** Update an existing account's credential and/or lastLogin and optionally make it current. */
  fun updateAccount(
    userId: Int,
    credential: String? = null,
    lastLogin: Date? = null,
    setAsCurrent: Boolean = true,
  ): Result<Unit> = runCatching {
    val accounts = loadAccounts().toMutableList()
    val idx = accounts.indexOfFirst { it.userId == userId }
    // An unknown userId is reported as DecodeFailed.
    if (idx == -1) throw AccountManagerError.DecodeFailed
    val old = accounts[idx]
    accounts[idx] = old.copy(
      credential = credential ?: old.credential,
      lastLogin = lastLogin ?: old.lastLogin,
    )
    // lastLogin may have changed, so the list is sorted again to keep it newest-first.
    if (accounts.size > 1) accounts.sortByDescending { it.lastLogin.time }
    persist(accounts)
    if (setAsCurrent) setCurrent(userId)
  }

  /** Log out the current account (remove it + re-pin current). No-op if none. */
  fun logoutCurrent() {
    currentAccount()?.let { removeAccount(it.userId) }
  }

  // ---- Internal ----

  private fun loadAccounts(): List<Account> {
    val raw = prefs.getString(ACCOUNT_KEY, null) ?: return emptyList()
    val type = object : TypeToken<List<Account>>() {}.type
    // Gson returns null for the JSON literal null, which becomes an empty list here.
    return gson.fromJson<List<Account>>(raw, type).orEmpty()
  }

  private fun saveInternal(account: Account) {
    val accounts = loadAccounts().toMutableList()
    val idx = accounts.indexOfFirst { it.userId == account.userId }
    if (idx >= 0) {
      accounts[idx] = account
    } else {
      // The limit applies only to new userIds. With 10 saved, an 11th id throws, but updating an
      // existing one still succeeds.
      if (accounts.size >= MAX_ACCOUNTS) throw AccountManagerError.AccountLimitReached(MAX_ACCOUNTS)
      accounts.add(account)
    }
    if (accounts.size > 1) accounts.sortByDescending { it.lastLogin.time }
    persist(accounts)
  }

  private fun persist(accounts: List<Account>) {
    // apply() updates the in-memory values at once, so the next loadAccounts sees this list even
    // before the disk write finishes.
    prefs.edit().putString(ACCOUNT_KEY, gson.toJson(accounts)).apply()
  }

  private fun setCurrent(userId: Int) {
    prefs.edit().putInt(CURRENT_USER_KEY, userId).apply()
  }

  private fun clearStorage() {
    // This also removes the current-user key.
    prefs.edit().clear().apply()
  }
}
