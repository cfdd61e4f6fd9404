package com.galvano.platform.account.ui.compose.utils

/** Callbacks by key, so a screen can reach its activity or title bar: the last registered for a key hears it. */
object CallbackManager {
    private val callbacks = HashMap<String, (Any?) -> Unit>()

    fun registerCallback(key: String, callback: (Any?) -> Unit) {
        callbacks[key] = callback
    }

    fun unregisterCallback(key: String) {
        callbacks.remove(key)
    }

    fun triggerCallback(key: String, data: Any? = null) {
        callbacks[key]?.invoke(data)
    }
}
