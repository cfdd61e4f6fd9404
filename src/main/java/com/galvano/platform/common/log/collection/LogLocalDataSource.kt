/*
 * Keeps logs in a private SharedPreferences file, one string entry per log keyed by its
 * local_date. sendLogInfo stores a log instead of sending it, getLogInfos reads them all back in
 * key order, and deleteLogInfo removes one. One instance exists per process, made on first use.
 */
package com.galvano.platform.common.log.collection

import android.content.Context
import com.galvano.platform.common.core.JoypleResult
import org.json.JSONObject

/** Logs kept on the device until they can be sent: one preference entry each, keyed by local_date. */
internal class LogLocalDataSource private constructor(context: Context) : LogDataSource {
    private val preferences = context.getSharedPreferences("joyple_sdk_logs", Context.MODE_PRIVATE)

    override fun getLogInfos(callback: (JoypleResult<List<LogInfo>>) -> Unit) {
        // Keys sort as text: "<millis>-10" comes before "<millis>-9" within the same millisecond,
        // while whole milliseconds of equal length sort by time.
        val saved = preferences.all.entries.sortedBy { it.key }.map { LogInfo(JSONObject(it.value as String)) }
        JoypleResult.onSuccess(callback, saved)
    }

    override fun sendLogInfo(logInfo: LogInfo, callback: (JoypleResult<Void>) -> Unit) {
        // A log without a body is stored under the key "".
        val id = logInfo.infoJson?.optString("local_date") ?: ""
        // apply() writes to disk in the background, so success is reported before the write is
        // done.
        preferences.edit().putString(id, logInfo.toSaved().toString()).apply()
        JoypleResult.onSuccess(callback)
    }

    override fun deleteLogInfo(id: String, logInfo: LogInfo, callback: (JoypleResult<Void>) -> Unit) {
        // Only the id picks the entry to remove.
        preferences.edit().remove(id).apply()
        JoypleResult.onSuccess(callback)
    }

    companion object {
        @Volatile
        private var instance: LogLocalDataSource? = null

        /**
         * Checked twice around the lock so only one instance is made; the application context
         * keeps no Activity alive.
         */
        fun getInstance(context: Context): LogDataSource =
            instance ?: synchronized(this) { instance ?: LogLocalDataSource(context.applicationContext).also { instance = it } }
    }
}
