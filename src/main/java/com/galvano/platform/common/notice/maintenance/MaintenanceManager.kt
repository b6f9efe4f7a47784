package com.galvano.platform.common.notice.maintenance

import android.app.Activity

import com.galvano.platform.account.net.JoypleAccountAPINew
import com.galvano.platform.common.core.JoypleResult
import com.galvano.platform.common.utils.JoypleUtils

import org.json.JSONObject

/**
 * The maintenance notice state from the server's settings (1 = a notice is up), and the account
 * server's maintenance state. The callbacks run on a worker thread.
 */
class MaintenanceManager {
    @Volatile
    private var maintenanceNoticeState = 2

    @Volatile
    private var maintenanceInfo: JSONObject? = null

    fun setMaintenanceNoticeState(state: Int) {
        maintenanceNoticeState = state
    }

    fun isMaintenanceNoticeActive(): Boolean = maintenanceNoticeState == 1

    /** Fetches the maintenance state that checkEmergencyMaintenance reads. */
    fun requestMaintenanceInfo(callback: (JoypleResult<JSONObject>) -> Unit) {
        JoypleUtils.asyncRunApi({ JoypleAccountAPINew.requestMaintenance("") }) { result ->
            if (result.isSuccess) maintenanceInfo = result.content
            callback(result)
        }
    }

    /** Whether the fetched state is an emergency maintenance; false before any was fetched. */
    fun checkEmergencyMaintenance(activity: Activity, callback: (JoypleResult<Boolean>) -> Unit) {
        callback(JoypleResult.GetSuccessResult(maintenanceInfo?.optBoolean("emergency") ?: false))
    }

    /** Whether the game is under maintenance for the user. */
    fun checkJoypleMaintenance(activity: Activity, userKey: String, callback: (JoypleResult<Boolean>) -> Unit) {
        JoypleUtils.asyncRunApi({ JoypleAccountAPINew.requestMaintenance(userKey) }) { result ->
            callback(if (result.isSuccess) JoypleResult.GetSuccessResult(result.content?.optBoolean("maintenance")) else JoypleResult.GetFailResult(result))
        }
    }

    companion object {
        private val sInstance = MaintenanceManager()

        @JvmStatic
        fun GetInstance(): MaintenanceManager = sInstance
    }
}
