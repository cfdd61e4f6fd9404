/*
 * Stateless helpers: a device id kept in app-private storage, the app's version name, and MD5
 * hashing.
 */
package vn.telvazo.gamesdk.utils

import android.content.Context
import java.io.File
import java.security.MessageDigest

/** Small device and text helpers of the SDK. */
object Utils {
    /**
     * The file sits in the app's private files directory, so it is removed along with the app's
     * data.
     */
    private fun deviceIdFile(ctx: Context) = File(ctx.filesDir, "goplay_device_id")

    /**
     * Overwrites any id saved earlier.
     */
    fun saveDeviceIdToFile(ctx: Context, id: String) = deviceIdFile(ctx).writeText(id)

    /** The device id kept in the file, or "" when there is none. */
    fun getSaveDeviceIdFromFile(ctx: Context): String = deviceIdFile(ctx).takeIf { it.exists() }?.readText().orEmpty()

    /**
     * versionName is null when the app declares none, and "" is returned then.
     */
    fun getAppVersionName(ctx: Context): String =
        ctx.packageManager.getPackageInfo(ctx.packageName, 0).versionName ?: ""

    /** Lowercase hex MD5 of the text; "" for null. */
    fun generateHashMD5(s: String?): String =
        if (s == null) "" else MessageDigest.getInstance("MD5").digest(s.toByteArray()).joinToString("") { "%02x".format(it) }
}
