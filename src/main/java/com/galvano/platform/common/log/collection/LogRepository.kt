/*
 * Routes log records either to local storage or to the server. When a server send fails, the
 * record is saved locally so it stays available through getLogInfos and deleteLogInfo. Reads and
 * deletes always go to the local source; only sendLogInfo uses the network source.
 */
package com.galvano.platform.common.log.collection

import com.galvano.platform.common.core.JoypleResult

class LogRepository(
    private val mLogNetworkDataSource: LogDataSource,
    private val mLogLocalDataSource: LogDataSource
) : LogDataSource {
    companion object {
        private var INSTANCE: LogRepository? = null

        fun getInstance(
            logNetworkDataSource: LogDataSource,
            logLocalDataSource: LogDataSource
        ): LogRepository {
            // The first call fixes the instance, and data sources passed on later calls are
            // ignored.
            return INSTANCE ?: LogRepository(
                logNetworkDataSource,
                logLocalDataSource
            ).also {
                INSTANCE = it
            }
        }
    }

    override fun sendLogInfo(logInfo: LogInfo, callback: (JoypleResult<Void>) -> Unit) {
        // Records flagged for local saving skip the network entirely.
        if (logInfo.isSaveLocalData) {
            saveLogInfoInLocal(logInfo, callback)
        } else {
            sendLogInfoToJoypleServer(logInfo, callback)
        }
    }

    private fun saveLogInfoInLocal(
        logInfo: LogInfo,
        callback: (JoypleResult<Void>) -> Unit
    ) {
        mLogLocalDataSource.sendLogInfo(
            logInfo,
            callback
        )
    }

    private fun sendLogInfoToJoypleServer(
        logInfo: LogInfo,
        callback: (JoypleResult<Void>) -> Unit
    ) {
        // On failure the callback fires only after the local save completes. It receives the
        // network result, not the local one, so the caller still sees the send as failed.
        mLogNetworkDataSource.sendLogInfo(logInfo) { resultNet ->
            if (resultNet.isSuccess == false) {
                // Keep the log locally when sending fails and report the network result
                saveLogInfoInLocal(logInfo) {
                    callback(resultNet)
                }
            } else {
                JoypleResult.onSuccess(callback)
            }
        }
    }

    override fun getLogInfos(callback: (JoypleResult<List<LogInfo>>) -> Unit) {
        mLogLocalDataSource.getLogInfos { result ->
            callback(result)
        }
    }

    override fun deleteLogInfo(
        id: String,
        logInfo: LogInfo,
        callback: (JoypleResult<Void>) -> Unit
    ) {
        mLogLocalDataSource.deleteLogInfo(id, logInfo) { result ->
            callback(result)
        }
    }
}
