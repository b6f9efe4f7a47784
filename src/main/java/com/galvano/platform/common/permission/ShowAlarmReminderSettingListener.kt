/*
 * Reports the outcome once the user returns from the exact-alarm settings screen.
 */
package com.galvano.platform.common.permission

import android.app.Activity
import android.content.Intent
import com.galvano.platform.common.core.JoypleProxyActivity
import com.galvano.platform.common.core.JoypleResult
import com.galvano.platform.common.permission.JoyplePermissionException.JoyplePermissionExceptionType

/** Back from the exact-alarm settings screen: whether the app may now set exact alarms. */
class ShowAlarmReminderSettingListener(
    private val activity: Activity,
    private val service: JoyplePermissionService,
    private val callback: (JoypleResult<JoyplePermissionInfo>) -> Unit
) : JoypleProxyActivity.ActivityListenerOnActivityResult() {
    /**
     * The answer comes from the current grant, not from resultCode or data, so backing out and
     * confirming are judged alike.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (service.isPermissionGranted(activity, "SCHEDULE_EXACT_ALARM")) {
            service.sendPermissionCallback(PermissionStatus.USER_ALLOWED, null, "SCHEDULE_EXACT_ALARM", callback)
        } else {
            // Still not granted, including when nothing was changed, is reported as USER_DENIED
            // with the matching error type.
            service.sendPermissionCallback(PermissionStatus.USER_DENIED, JoyplePermissionExceptionType.USER_DENIED, "SCHEDULE_EXACT_ALARM", callback)
        }
    }
}
