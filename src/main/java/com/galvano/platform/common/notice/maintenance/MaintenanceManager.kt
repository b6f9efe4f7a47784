package com.galvano.platform.common.notice.maintenance

/**
 * The maintenance notice state from the server's settings (1 = a notice is up).
 */
class MaintenanceManager {
    @Volatile
    private var maintenanceNoticeState = 2

    fun setMaintenanceNoticeState(state: Int) {
        maintenanceNoticeState = state
    }

    fun isMaintenanceNoticeActive(): Boolean = maintenanceNoticeState == 1

    companion object {
        private val sInstance = MaintenanceManager()

        @JvmStatic
        fun GetInstance(): MaintenanceManager = sInstance
    }
}
