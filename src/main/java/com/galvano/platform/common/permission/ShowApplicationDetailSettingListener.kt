package com.galvano.platform.common.permission

import android.app.Activity
import android.content.Intent
import com.galvano.platform.common.core.JoypleProxyActivity
import com.galvano.platform.common.core.JoypleResult
import com.galvano.platform.common.permission.JoyplePermissionException.JoyplePermissionExceptionType

/**
 * Back from the app's settings screen: the permission's grant as it is now. Coming from the
 * explanation of a permission denied for good, a refusal stays "don't ask".
 */
class ShowApplicationDetailSettingListener(
    private val permission: String?,
    private val service: JoyplePermissionService,
    private val activity: Activity,
    private val callback: (JoypleResult<JoyplePermissionInfo>) -> Unit,
    private val isDetailView: Boolean
) : JoypleProxyActivity.ActivityListenerOnActivityResult() {
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val name = RuntimePermission.getRuntimePermissions(permission).simplePermissionName
        when {
            service.isPermissionGranted(activity, permission) ->
                service.sendPermissionCallback(PermissionStatus.USER_ALLOWED, null, name, callback)
            isDetailView ->
                service.sendPermissionCallback(PermissionStatus.USER_DENIED_DONT_ASK, JoyplePermissionExceptionType.USER_DENIED, name, callback)
            else ->
                service.sendPermissionCallback(PermissionStatus.USER_DENIED, JoyplePermissionExceptionType.USER_DENIED, name, callback)
        }
    }
}
