/*
 * An encrypted key-value store for SDK data, used only through getString and edit.
 */
package vn.telvazo.gamesdk.core

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

/** The SDK's encrypted preferences, such as the device id. */
class GoPlaySecuredPrefs(context: Context) {
    /**
     * MasterKey keeps its AES-256-GCM key in the Android Keystore. Key names use deterministic
     * AES-SIV, so a lookup by name still works, and values use AES-GCM.
     */
    private val prefs: SharedPreferences = EncryptedSharedPreferences.create(
        context,
        "com.goplay.gamesdk.secured",
        MasterKey.Builder(context).setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build(),
        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
    )

    fun edit(): SharedPreferences.Editor = prefs.edit()

    fun getString(key: String, def: String?): String? = prefs.getString(key, def)
}
