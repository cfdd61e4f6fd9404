/*
 * Answers which short permission names the SDK has a localised description for, and picks that
 * description's key. It also records, in a private SharedPreferences file, which permission checks
 * were already made. Storage names get the write-storage key; any other name, including
 * GET_ACCOUNTS or one with no description, gets the account key.
 */
package com.galvano.platform.common.permission

import android.app.Activity
import android.content.Context

/** Which permissions the SDK can describe, and the checks it remembers on the device. */
object PermissionUtils {
    private val STORAGE = listOf("READ_EXTERNAL_STORAGE", "WRITE_EXTERNAL_STORAGE")
    private val ACCOUNT = listOf("GET_ACCOUNTS")
    private const val PREFS = "joyple_permission"

    fun isStoragePermission(permission: String): Boolean = permission in STORAGE

    fun existDescription(permission: String): Boolean = permission in STORAGE || permission in ACCOUNT

    /** The localised description key for a permission the SDK describes. */
    fun descriptionKey(permission: String): String =
        if (isStoragePermission(permission)) "permission_writestore_simple_desc" else "permission_account_simple_desc"

    /**
     * apply writes to disk in the background, but later reads in this process see the true value
     * at once.
     */
    fun saveLocalPermissionCheck(activity: Activity, checkKey: String) {
        activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(checkKey, true).apply()
    }

    /**
     * A null key reads as not checked, and so does a key never saved, since false is the default.
     */
    fun isPermissionCheck(activity: Activity, checkKey: String?): Boolean =
        checkKey != null && activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(checkKey, false)
}
