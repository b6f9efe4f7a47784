package com.galvano.platform.common.log.collection

import org.json.JSONObject
import java.util.UUID

/**
 * One log record: its level and text, when it was made, and whether it is only to be kept on the
 * device (until the server's log settings are known).
 */
data class LogInfo(
    val level: Int,
    val message: String,
    val time: Long = System.currentTimeMillis(),
    val id: String = UUID.randomUUID().toString(),
    var isSaveLocalData: Boolean = false
) {
    fun toJson(): JSONObject = JSONObject().put("id", id).put("level", level).put("message", message).put("time", time)

    companion object {
        fun fromJson(json: JSONObject) =
            LogInfo(json.optInt("level"), json.optString("message"), json.optLong("time"), json.optString("id"))
    }
}
