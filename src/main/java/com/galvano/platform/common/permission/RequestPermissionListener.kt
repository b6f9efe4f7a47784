package com.galvano.platform.common.permission

import android.app.Activity
import android.content.pm.PackageManager
import com.galvano.platform.common.core.JoypleProxyActivity
import com.galvano.platform.common.core.JoypleResult

/**
 * Asks the OS for one permission from the proxy Activity and hands the answer (denied when the
 * request was cut short) to the service, for the game's Activity.
 */
class RequestPermissionListener(
    private val requestPermission: RequestPermission,
    private val service: JoyplePermissionService,
    private val runtimePermission: RuntimePermission,
    private val callback: (JoypleResult<JoyplePermissionInfo>) -> Unit,
    private val activity: Activity
) : JoypleProxyActivity.ActivityListener() {
    override fun onCreate(activity: Activity) {
        activity.requestPermissions(arrayOf(runtimePermission.permissionName), requestPermission.requestCode)
    }

    override fun onRequestPermissionsResult(activity: Activity, requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        val grant = if (grantResults.isNotEmpty()) grantResults[0] else PackageManager.PERMISSION_DENIED
        service.onRequestPermissionsResult(this.activity, requestCode, runtimePermission.permissionName, grant)
    }
}
