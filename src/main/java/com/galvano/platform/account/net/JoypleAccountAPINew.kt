package com.galvano.platform.account.net

import com.galvano.platform.common.JoypleGameInfoManager
import com.galvano.platform.common.core.JoypleResult
import com.galvano.platform.common.internal.net.JoypleHttpCallNew
import com.galvano.platform.common.internal.net.JoypleHttpRequest
import com.galvano.platform.common.internal.net.http.HttpMethod
import com.galvano.platform.common.internal.net.http.HttpRequestType
import com.galvano.platform.common.server.JoypleServer
import org.json.JSONObject

/**
 * The account server's calls. Each one blocks until the answer is in, so none may run on the main
 * thread.
 */
object JoypleAccountAPINew {
    private val accountUrl: String
        get() = JoypleServer.getInstance().accountServerUrl

    /** A tag on the logged-in user. */
    fun registerTag(key: String, value: String): JoypleResult<JSONObject> =
        registerTag(Profile.getLoginUserKey(), key, value)

    fun registerTag(userKey: String, key: String, value: String): JoypleResult<JSONObject> {
        val request = JoypleHttpRequest.Builder("$accountUrl/user/tag")
            .method(HttpMethod.POST)
            .requestType(HttpRequestType.AUTHORIZATION)
            .addParameter("gcode", JoypleGameInfoManager.GetInstance().gameCode)
            .addParameter("c", JoypleGameInfoManager.GetInstance().clientSecret)
            .addParameter("userkey", userKey)
            .addParameter("key", key)
            .addParameter("value", value)
            .build()
        return JoypleHttpCallNew.get(request) { it }.joypleResult
    }
}
