package com.galvano.platform.common.log.collection

import com.galvano.platform.common.core.JoypleResult

/**
 * Log collection, at the level the server's settings give: records below it are dropped, the
 * others sent to the server, or kept on the device when that fails or before the settings are in,
 * and sent again when collection starts.
 */
class JoypleLogManager {
    @Volatile
    var logLevel = 1
        private set

    @Volatile
    private var started = false

    private val repository = LogRepository.getInstance(LogNetworkDataSource(), LogLocalDataSource())

    fun startWithLogLevel(level: Int) {
        logLevel = level
        started = true
        repository.getLogInfos { result ->
            result.content?.forEach { logInfo ->
                repository.sendLogInfo(logInfo) { sent ->
                    if (sent.isSuccess) repository.deleteLogInfo(logInfo.id, logInfo) {}
                }
            }
        }
    }

    fun sendLog(level: Int, message: String, callback: (JoypleResult<Void>) -> Unit) {
        if (level < logLevel) {
            JoypleResult.onSuccess(callback)
            return
        }
        repository.sendLogInfo(LogInfo(level, message, isSaveLocalData = !started), callback)
    }

    companion object {
        private val sInstance = JoypleLogManager()

        @JvmStatic
        fun getInstance(): JoypleLogManager = sInstance
    }
}
