/*
 * Keeps one callback per string key in a single shared map. A screen registers itself, other code
 * calls triggerCallback with that key to reach it, and the screen unregisters when it is torn
 * down.
 */
package com.galvano.platform.account.ui.compose.utils

/** Callbacks by key, so a screen can reach its activity or title bar: the last registered for a key hears it. */
object CallbackManager {
    private val callbacks = HashMap<String, (Any?) -> Unit>()

    /** Registers [callback] for the key in place of the one before; gives it back for unregisterCallback. */
    fun registerCallback(key: String, callback: (Any?) -> Unit): (Any?) -> Unit {
        callbacks[key] = callback
        return callback
    }

    /**
     * Removes whatever callback the key holds, even one that a newer screen registered after this
     * one.
     */
    fun unregisterCallback(key: String) {
        callbacks.remove(key)
    }

    /** Removes the key's callback only while it is [callback], so a screen destroyed after the next one opened leaves the next one's. */
    fun unregisterCallback(key: String, callback: (Any?) -> Unit) {
        callbacks.remove(key, callback)
    }

    fun triggerCallback(key: String, data: Any? = null) {
        // A key with no callback makes this a no-op, and the data is dropped.
        callbacks[key]?.invoke(data)
    }
}
