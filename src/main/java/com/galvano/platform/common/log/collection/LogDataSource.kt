package com.galvano.platform.common.log.collection

import com.galvano.platform.common.core.JoypleResult

/** Where log records go: the server, or the device's own store. */
interface LogDataSource {
    fun sendLogInfo(logInfo: LogInfo, callback: (JoypleResult<Void>) -> Unit)

    fun getLogInfos(callback: (JoypleResult<List<LogInfo>>) -> Unit)

    fun deleteLogInfo(id: String, logInfo: LogInfo, callback: (JoypleResult<Void>) -> Unit)
}
