package com.galvano.platform.common.log.collection

/**
 * Log collection, at the level the server's settings give.
 */
class JoypleLogManager {
    @Volatile
    var logLevel = 1
        private set

    fun startWithLogLevel(level: Int) {
        logLevel = level
    }

    companion object {
        private val sInstance = JoypleLogManager()

        @JvmStatic
        fun getInstance(): JoypleLogManager = sInstance
    }
}
