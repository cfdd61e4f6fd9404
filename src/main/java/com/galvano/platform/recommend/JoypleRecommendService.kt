/*
 * Holds one eagerly created instance whose list is cleared under a lock on the list itself.
 */
package com.galvano.platform.recommend

/** Games recommended to the logged-in player; a new login drops the last player's. */
class JoypleRecommendService private constructor() {
    companion object {
        private val INSTANCE = JoypleRecommendService()

        @JvmStatic
        fun GetInstance() = INSTANCE
    }

    private val recommendations = mutableListOf<String>()

    fun clear() = synchronized(recommendations) { recommendations.clear() }
}
