/*
 * Offers four log levels that take a tag and a message but print nothing, so the stored logging
 * flag has no effect on them.
 */
package vn.telvazo.gamesdk.helper

import android.content.Context

class GoPlayLogHelper {
    private var isEnableLogging: Boolean

    constructor(context: Context) {
        // The flag is read once per instance, so later preference changes are not picked up.
        this.isEnableLogging = GoPlayPreferenceHelper.getInstance(context).isEnableLogging
    }

    // output is disabled, messages are dropped
    fun debug(tag: String?, message: String) {
    }

    fun verbose(tag: String?, message: String) {
    }

    fun error(tag: String?, message: String) {
    }

    fun info(tag: String?, message: String) {
    }
}
