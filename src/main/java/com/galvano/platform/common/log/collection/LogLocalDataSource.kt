/*
 * Keeps log records in app-private SharedPreferences, one key per record id holding that record's
 * JSON, so storing the same id again overwrites it. Each call answers through
 * JoypleResult.onSuccess straight after the edit, while apply() writes to disk later.
 */
package com.galvano.platform.common.log.collection

import android.content.Context
import com.galvano.platform.common.JoypleGameInfoManager
import com.galvano.platform.common.core.JoypleResult
import org.json.JSONObject

/** Keeps log records on the device (the SDK's "joyple_log" preferences), one entry per record id. */
class LogLocalDataSource : LogDataSource {
    private val preferences
        get() = JoypleGameInfoManager.GetInstance().mainContext.getSharedPreferences("joyple_log", Context.MODE_PRIVATE)

    override fun sendLogInfo(logInfo: LogInfo, callback: (JoypleResult<Void>) -> Unit) {
        preferences.edit().putString(logInfo.id, logInfo.toJson().toString()).apply()
        JoypleResult.onSuccess(callback)
    }

    override fun getLogInfos(callback: (JoypleResult<List<LogInfo>>) -> Unit) {
        // Every stored value is parsed as a record and the list is sorted oldest first.
        // isSaveLocalData is not in the stored JSON, so records read back have it false.
        val logs = preferences.all.values.map { LogInfo.fromJson(JSONObject(it.toString())) }.sortedBy { it.time }
        JoypleResult.onSuccess(callback, logs)
    }

    override fun deleteLogInfo(id: String, logInfo: LogInfo, callback: (JoypleResult<Void>) -> Unit) {
        preferences.edit().remove(id).apply()
        JoypleResult.onSuccess(callback)
    }
}
