package com.galvano.platform.account.ui.compose.utils

import java.util.concurrent.ConcurrentHashMap

/**
 * Named callbacks between the SDK's screens and their hosts, e.g. "TITLE_Text" or "Activity_Close".
 * One callback a name: registering again replaces it; a trigger with no callback does nothing.
 */
object CallbackManager {
    private val callbacks = ConcurrentHashMap<String, (Any?) -> Unit>()

    fun registerCallback(name: String, callback: (Any?) -> Unit) {
        callbacks[name] = callback
    }

    fun unregisterCallback(name: String) {
        callbacks.remove(name)
    }

    fun triggerCallback(name: String, data: Any? = null) {
        callbacks[name]?.invoke(data)
    }
}
