/*
 * Posts one log record to the common server's /log path. The parameters are the game code, the
 * client secret and the record's id, level, message and time, with the time sent as decimal
 * milliseconds. Only success, or the server's failure, reaches the caller, and any response
 * content is dropped. Reading and deleting are not supported: both answer failure -500
 * "NOT_SUPPORTED" at once, with no network call.
 */
package com.galvano.platform.common.log.collection

import com.galvano.platform.common.JoypleGameInfoManager
import com.galvano.platform.common.core.JoypleResult
import com.galvano.platform.common.internal.net.JoypleHttpCall
import com.galvano.platform.common.internal.net.JoypleHttpRequest
import com.galvano.platform.common.internal.net.ServerResponseHandler
import com.galvano.platform.common.internal.net.http.HttpMethod
import com.galvano.platform.common.server.JoypleServer

/** Sends log records to the common server; it keeps none, so reading and deleting fail. */
class LogNetworkDataSource : LogDataSource {
    override fun sendLogInfo(logInfo: LogInfo, callback: (JoypleResult<Void>) -> Unit) {
        // The game code and secret are read at send time, so they must be set before any log goes
        // out.
        val info = JoypleGameInfoManager.GetInstance()
        val request = JoypleHttpRequest.Builder(JoypleServer.getInstance().commonServerUrl + "/log")
            .method(HttpMethod.POST)
            .addParameter("gcode", info.gameCode)
            .addParameter("c", info.clientSecret)
            .addParameter("log_id", logInfo.id)
            .addParameter("level", logInfo.level)
            .addParameter("message", logInfo.message)
            .addParameter("time", logInfo.time.toString())
            .build()
        JoypleHttpCall.call(request, ServerResponseHandler("LogNetworkDataSource ") { result ->
            if (result.isSuccess) JoypleResult.onSuccess(callback) else callback(JoypleResult.GetFailResult(result))
        })
    }

    override fun getLogInfos(callback: (JoypleResult<List<LogInfo>>) -> Unit) {
        callback(JoypleResult.GetFailResult(-500, "NOT_SUPPORTED"))
    }

    override fun deleteLogInfo(id: String, logInfo: LogInfo, callback: (JoypleResult<Void>) -> Unit) {
        callback(JoypleResult.GetFailResult(-500, "NOT_SUPPORTED"))
    }
}
