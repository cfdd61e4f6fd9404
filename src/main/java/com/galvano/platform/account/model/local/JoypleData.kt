/*
 * Process-wide holder for the current session's profile, created eagerly as one instance.
 * @Volatile makes a profile written on one thread visible to readers on others, and clear sets it
 * back to null.
 */
package com.galvano.platform.account.model.local

import com.galvano.platform.account.model.JoypleProfile

/** The account data of the running session, in memory. */
class JoypleData private constructor() {
    @Volatile
    var profile: JoypleProfile? = null

    fun clear() {
        profile = null
    }

    companion object {
        private val instance = JoypleData()

        @JvmStatic
        fun getInstance(): JoypleData = instance
    }
}
