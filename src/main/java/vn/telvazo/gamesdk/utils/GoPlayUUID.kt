/*
 * Gives the device one lasting ID. It first reads a stored ID from the secured prefs, then from a
 * file. If none is found, it hashes the Android ID, several Build fields and the supported ABIs
 * into a name-based UUID and then into an MD5 hex string, and stores the result in both places.
 * The callback runs synchronously with the same value that is returned. The prefs object is
 * created once and cached.
 */
package vn.telvazo.gamesdk.utils

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.provider.Settings

import java.security.MessageDigest
import java.util.UUID


import vn.telvazo.gamesdk.core.GoPlaySecuredPrefs

object GoPlayUUID {
    private const val KEY_UNIQUE_ID = "unique_device_id"

    @SuppressLint("HardwareIds")
    private fun getUltraUniqueDeviceId(context: Context): String {
        val androidId = getAndroidId(context)

        // Build fields joined with hyphens, in this fixed order, so the same device yields the
        // same string.
        val buildFingerprint = listOf(
            Build.BOARD,
            Build.BRAND,
            Build.DEVICE,
            Build.HARDWARE,
            Build.MANUFACTURER,
            Build.MODEL,
            Build.PRODUCT,
            ).joinToString("-")

        val abiList = Build.SUPPORTED_ABIS.joinToString("-")

        val combined = "$androidId-$buildFingerprint-$abiList"

        // Convert combined string -> name-based UUID -> MD5 hex
        val uuid = UUID.nameUUIDFromBytes(combined.toByteArray())
        // The MD5 of the UUID's text is 16 bytes, so the ID is always 32 lowercase hex characters.
        return md5(uuid.toString())
    }


    private fun saveDeviceId(context: Context, deviceId: String) {
        securePrefs(context).edit().putString(KEY_UNIQUE_ID, deviceId).apply()
        Utils.saveDeviceIdToFile(context, deviceId)
    }


    fun getDeviceId(context: Context, callback: (String) -> Unit): String {
        // Try to retrieve the saved device ID
        var deviceId: String = securePrefs(context).getString(KEY_UNIQUE_ID, null)
            ?: Utils.getSaveDeviceIdFromFile(context)
        // If an ID exists, return it via the callback
        if (deviceId.isNotEmpty()) {
            callback(deviceId)
            return deviceId
        }

        // Otherwise, generate a new ID, save it, and pass it to the callback
        deviceId = getUltraUniqueDeviceId(context)
        // Saved to both the prefs and the file, so either one can restore it later.
        saveDeviceId(context, deviceId)
        callback(deviceId)
        return deviceId
    }

    fun md5(uuid: String): String {
        val md = MessageDigest.getInstance("MD5")
        val digest = md.digest(uuid.toByteArray())
        // Java's formatter treats each byte as unsigned here, so a byte of -1 becomes ff.
        return digest.joinToString("") { "%02x".format(it) }
    }


    @SuppressLint("HardwareIds")
    fun getAndroidId(context: Context): String {
        // With the random fallback, each call gives a different value; the ID stays stable only
        // because getDeviceId stores the first result.
        return Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            ?: UUID.randomUUID().toString() // fallback if Android ID is null
    }


    private var pref: GoPlaySecuredPrefs? = null

    @Synchronized
    fun securePrefs(context: Context): GoPlaySecuredPrefs {
        // Synchronized, so concurrent first calls still create only one prefs instance.
        if (pref == null) pref = GoPlaySecuredPrefs(context)
        return pref!!
    }
}
