package com.galvano.platform.common.internal.net

import com.galvano.platform.common.core.JoypleResult
import org.json.JSONObject

/**
 * Sends a request on the calling thread, which must not be the main thread, and maps the answer's
 * content.
 */
object JoypleHttpCallNew {
    class Response<T>(val joypleResult: JoypleResult<T>)

    fun <T> get(request: JoypleHttpRequest, mapper: (JSONObject) -> T?): Response<T> {
        val result = ServerResponseHandler.send(request)
        if (!result.isSuccess) {
            return Response(JoypleResult.GetFailResult(result))
        }
        return Response(JoypleResult.GetSuccessResult(mapper(result.content!!)))
    }
}
