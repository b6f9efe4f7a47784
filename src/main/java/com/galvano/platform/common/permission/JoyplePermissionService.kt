/*
 * Coordinates Android runtime-permission flows: checking grants, asking the system for a
 * permission, showing a snackbar prompt, a detail explanation screen and the app settings page.
 * Each outcome is reported through a JoypleResult callback. Every step that waits for an activity
 * result runs through JoypleProxyActivity.RunJoypleActivity with a listener that resumes the flow.
 * Pending requests sit in a map keyed by request code, so a later result
 * (onRequestPermissionsResult, or an activity result carrying PERMISSION_REQUEST_KEY) can find its
 * callback. The flags _permissionFlag, _preShowDetailView, _settingRequestCode and
 * _snackBarDetailClick are shared by all flows on the one instance, so they hold only the latest
 * flow's state.
 */
package com.galvano.platform.common.permission

import android.app.Activity
import android.app.AlarmManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.galvano.platform.common.core.JoypleProxyActivity
import com.galvano.platform.common.core.JoypleResult
import com.galvano.platform.common.database.LanguageDataAdapter
import com.galvano.platform.common.log.JoypleLogger
import com.galvano.platform.common.permission.JoyplePermissionException.JoyplePermissionExceptionType
import com.galvano.platform.common.permission.snackbar.Snackbar
import com.galvano.platform.common.permission.snackbar.SnackbarManager
import com.galvano.platform.common.permission.snackbar.enums.SnackbarType
import com.galvano.platform.common.permission.snackbar.listeners.ActionClickListener
import com.galvano.platform.common.permission.snackbar.listeners.EventListener
import com.galvano.platform.common.utils.DeviceUtilsManager
import com.galvano.platform.common.utils.JoypleUtil

class JoyplePermissionService {
    companion object {
        private val TAG = JoypleUtil.GetClassTagName(JoyplePermissionService::class.java)

        /**
         * Prepended to a short name such as CAMERA to build the full manifest permission string
         * passed to ContextCompat and ActivityCompat.
         */
        const val PERMISSION_PREFIX = "android.permission."
        /**
         * Extras keys shared with the detail permission activity; the request code is read back
         * from the returned extras to find the entry in _requestPermission.
         */
        const val PERMISSION_REQUEST_KEY = "permission_request_key"
        const val PERMISSIONS_NAME_KEY = "permissions_name_key"
        const val PERMISSION_ENABLE_CHOICE_KEY = "permission_enable_choice"
        /**
         * Loaded by name with Class.forName; if the class cannot be found, the
         * ClassNotFoundException is caught and printed, and no detail view opens.
         */
        const val PERMISSION_ACTIVITY = "com.galvano.platform.common.permission.ui.PermissionActivity"
        /**
         * Tells the detail activity whether RequestPermission.isDontShowPermission holds for the
         * request being shown.
         */
        const val PERMISSION_ENALBE_DONT_SHOW_PERMISSION = "is_dont_show_permission"

        /**
         * Created on first access; Kotlin's lazy uses synchronized initialization by default, so
         * concurrent first calls receive the same object.
         */
        @JvmStatic
        val Instance: JoyplePermissionService by lazy { return@lazy JoyplePermissionService() }
    }

    /**
     * When true, a denied request that has a description, or a snackbar action click, opens the
     * detail view; when false, those paths report straight to the callback instead.
     */
    var autoOpenPermissionView = true

    /**
     * Holds the enableChoice of the latest requestPermission call; it is read only when
     * onRequestPermissionsResult auto-opens the detail view, so overlapping requests see the last
     * value.
     */
    private var _enableChoice = false

    /**
     * Guards the check-and-set of _permissionFlag so that a second detail activity is not launched
     * while one is open; the activity-result listeners clear the flag.
     */
    private val _lock = Any()
    internal var _permissionFlag = false

    /**
     * Pending requests by request code. Entries are added when a flow starts and removed when its
     * outcome is reported, so results arriving later through proxy activities can reach the
     * caller's callback.
     */
    private val _requestPermission = mutableMapOf<Int, RequestPermission>()
    /**
     * Request code whose callback the app-settings listener in onRequestPermissionsResult looks up
     * when the user returns; being one field, a newer flow overwrites it.
     */
    private var _settingRequestCode = -1

    /**
     * Set when the snackbar action is clicked so that the dismissal which follows does not also
     * report SNACKBAR_DISMISSED; onDismissed clears it again.
     */
    private var _snackBarDetailClick = false

    /**
     * Set by the public showDetailPermissionView; on the next denial it lets
     * onRequestPermissionsResult send the user to app settings instead of the detail view.
     */
    private var _preShowDetailView = false

    /**
     * Exact-alarm access is not a runtime grant, so the bare name SCHEDULE_EXACT_ALARM is checked
     * through AlarmManager on Android 12 and later and counted as granted below that. Any other
     * name is cut to its last segment and rebuilt with the prefix: CAMERA and
     * android.permission.CAMERA both check android.permission.CAMERA. The comparison is exact, so
     * the full android.permission.SCHEDULE_EXACT_ALARM string takes the checkSelfPermission
     * branch.
     */
    fun isPermissionGranted(context: Context, permission: String?): Boolean {
        if (permission.equals("SCHEDULE_EXACT_ALARM")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
                return alarmManager.canScheduleExactAlarms()
            } else {
                return true
            }
        } else {
            return ContextCompat.checkSelfPermission(context, PERMISSION_PREFIX + getPermissionName(permission)) == PackageManager.PERMISSION_GRANTED
        }
    }

    /**
     * Asks the platform about the normalized name; the answer depends on the activity and on the
     * user's earlier denials.
     */
    fun shouldShowRequestPermissionRationale(activity: Activity, permission: String?): Boolean {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, PERMISSION_PREFIX + getPermissionName(permission))
    }

    /**
     * Starts a system permission request. checkRequestPermission answers at once for missing or
     * already-allowed permissions. Otherwise the request is stored under its request code and a
     * proxy activity runs RequestPermissionListener. The result is then matched by that code in
     * onRequestPermissionsResult.
     */
    fun requestPermission(activity: Activity, permissions: String?, enableChoice :Boolean, callback : (JoypleResult<JoyplePermissionInfo>) -> Unit) {
        val runtimePermission = RuntimePermission.getRuntimePermissions(permissions)

        val requestPermission = RequestPermission(activity,runtimePermission, callback)
        if(!checkRequestPermission(runtimePermission, requestPermission, callback)){
            return
        }
        JoypleLogger.d("$TAG RequestPermission : $requestPermission")

        // Stored before launching so that an auto-opened detail view in onRequestPermissionsResult
        // can pass it on.
        _enableChoice = enableChoice

        // Registered before the proxy activity starts, because onRequestPermissionsResult ignores
        // codes it does not hold.
        _requestPermission[requestPermission.requestCode] = requestPermission

        JoypleProxyActivity.RunJoypleActivity(
            activity,
            RequestPermissionListener(requestPermission, this, runtimePermission, callback, activity)
        )
    }

    /**
     * Short snackbar: passes -1 as the explicit length, so the LENGTH_SHORT enum value is used.
     */
    fun showPermissionSnack(activity: Activity, permission: String?, enableChoice: Boolean, permissionCallback : (JoypleResult<JoyplePermissionInfo>) -> Unit) {
        showPermissionSnack(activity, permission, enableChoice, Snackbar.SnackbarDuration.LENGTH_SHORT, -1L, permissionCallback)
    }

    /**
     * Timed snackbar: lDuration is applied as given; passing -1 falls back to LENGTH_INDEFINITE.
     */
    fun showPermissionSnack(activity: Activity,  permission: String?, enableChoice: Boolean, lDuration : Long, permissionCallback : (JoypleResult<JoyplePermissionInfo>) -> Unit) {
        showPermissionSnack(activity, permission, enableChoice, Snackbar.SnackbarDuration.LENGTH_INDEFINITE, lDuration, permissionCallback)
    }

    private fun showPermissionSnack(
        activity: Activity,
        permission: String?,
        enableChoice: Boolean,
        duration: Snackbar.SnackbarDuration,
        lDuration: Long,
        permissionCallback : (JoypleResult<JoyplePermissionInfo>) -> Unit
    ) {
        // The name is normalized first, so full or short names both work; the status is reset to
        // NONE before the checks may change it.
        val runtimePermission = RuntimePermission.getRuntimePermissions(getPermissionName(permission))
        runtimePermission.status = PermissionStatus.NONE

        // Ends with a callback when the permission is missing, has no description, or is already
        // granted.
        if(!checkPermissionSnack(activity, runtimePermission, permissionCallback)){
            return
        }
        var message = ""
        // Storage permissions get their own localized text; every other permission uses the
        // account text.
        if (PermissionUtils.isStoragePermission(runtimePermission.permission)) {
            message = LanguageDataAdapter.GetInstance().getLocalizeString("permission_writestore_simple_desc")
        } else {
            message = LanguageDataAdapter.GetInstance().getLocalizeString("permission_account_simple_desc")
        }
        val snackBar = Snackbar.with(activity)
                .text(message)
                .type(SnackbarType.MULTI_LINE)
                .actionLabel(LanguageDataAdapter.GetInstance().getLocalizeString("permission_detail"))
                .actionColor(Color.RED)

        setSnackListener(activity, snackBar, runtimePermission, enableChoice, permissionCallback)

        // The explicit length is set first and replaced by the enum duration only when it is -1.
        snackBar.duration(lDuration)
        if (lDuration == -1L) {
            snackBar.duration(duration)
        }
        // Shown on the UI thread, so callers need not be on it themselves.
        activity.runOnUiThread { SnackbarManager.show(snackBar) }
    }

    /**
     * Opens the explanation screen without a system request. A missing permission reports
     * PERMISSION_NOT_EXIST and one without a description reports DETAIL_NOT_OPEN, both as errors.
     * Otherwise the request is registered and the view opens with isRequestPermission false, so
     * closing it reports DETAIL_VIEW_CLOSE as success.
     */
    fun showDetailPermissionView(activity: Activity, permissions: String?, enableChoice: Boolean, permissionCallback : (JoypleResult<JoyplePermissionInfo>) -> Unit) {

        val runtimePermission = RuntimePermission.getRuntimePermissions(permissions)

        val requestPermission = RequestPermission(activity, runtimePermission, permissionCallback)
        if (!requestPermission.isExist()) {
            requestPermission.permissionCallback?.let { callback ->
                sendPermissionCallback( PermissionStatus.PERMISSION_NOT_EXIST, JoyplePermissionExceptionType.PERMISSION_NOT_EXIST, runtimePermission.simplePermissionName, callback)
            }
            return
        }

        if(!requestPermission.existDesc){
            JoypleLogger.d("$TAG DetailView not open ${JoyplePermissionExceptionType.NOT_DESC.errorMessage}")
            requestPermission.permissionCallback?.let { callback ->
                sendPermissionCallback( PermissionStatus.DETAIL_NOT_OPEN, JoyplePermissionExceptionType.NOT_DESC, runtimePermission.simplePermissionName, callback)
            }
            return
        }

        _requestPermission[requestPermission.requestCode] = requestPermission

        val bundle = Bundle()
        bundle.putInt(PERMISSION_REQUEST_KEY, requestPermission.requestCode)
        bundle.putBoolean(PERMISSION_ENABLE_CHOICE_KEY, enableChoice)
        bundle.putString(PERMISSIONS_NAME_KEY, requestPermission.requestPermissionWithStr)

        // Marks that the detail view came before any system request, which changes how a later
        // denial in onRequestPermissionsResult is routed.
        _preShowDetailView = true
        showDetailPermissionView(activity, false, bundle)
    }

    /**
     * Opens this app's page in system settings; ShowApplicationDetailSettingListener receives the
     * return, and isDetailView tells it which flow started it.
     */
    fun showApplicationDetailSetting(activity: Activity, permission: String?, isDetailView: Boolean, permissionCallback: (JoypleResult<JoyplePermissionInfo>) -> Unit) {
        val intent = Intent()
        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        val uri = Uri.fromParts("package", activity.packageName, null)
        intent.data = uri

        JoypleProxyActivity.RunJoypleActivity(activity, intent, ShowApplicationDetailSettingListener(permission, this, activity, permissionCallback, isDetailView))
    }

    /**
     * Reports USER_ALLOWED at once below Android 12 or when exact alarms are already allowed.
     * Otherwise it opens the exact-alarm settings screen for this package and leaves the outcome
     * to ShowAlarmReminderSettingListener.
     */
    fun showAlarmReminderSetting(activity: Activity, permissionCallback: (JoypleResult<JoyplePermissionInfo>) -> Unit){
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            JoypleResult.onSuccess(permissionCallback, JoyplePermissionInfo(PermissionStatus.USER_ALLOWED, "SCHEDULE_EXACT_ALARM"))
            return
        }
        val alarmManager = activity.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        if (alarmManager.canScheduleExactAlarms()) {
            JoypleResult.onSuccess(permissionCallback, JoyplePermissionInfo(PermissionStatus.USER_ALLOWED, "SCHEDULE_EXACT_ALARM"))
            return
        }

        val intent = Intent()
        intent.action = Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM
        val uri = Uri.fromParts("package", activity.packageName, null)
        intent.data = uri

        JoypleProxyActivity.RunJoypleActivity(activity, intent, ShowAlarmReminderSettingListener(activity, this, permissionCallback))
    }

    /**
     * Handles one permission result; unknown codes are ignored. A grant reports USER_ALLOWED and
     * drops the entry. A denial takes the first route that fits: app settings when the detail view
     * was shown first and PermissionUtils.isPermissionCheck holds; the detail view when
     * autoOpenPermissionView is on and a description exists; otherwise a direct USER_DENIED or
     * USER_DENIED_DONT_ASK error.
     */
    fun onRequestPermissionsResult(activity: Activity, requestCode: Int, permissions: String, grantResults: Int) {
        if (!_requestPermission.containsKey(requestCode)) { return }
        val requestPermission = _requestPermission[requestCode]
        // Records the result on the request so that grantResult and isDontShowPermission reflect
        // it below.
        requestPermission?.setRequestResult(permissions, grantResults)

        if (requestPermission != null && requestPermission.grantResult == PackageManager.PERMISSION_GRANTED) {
            requestPermission.permissionCallback?.let { callback ->
                sendPermissionCallback( PermissionStatus.USER_ALLOWED, null, requestPermission.requestPermission.simplePermissionName, callback)
            }
            _requestPermission.remove(requestPermission.requestCode)
            return
        }

        if (_preShowDetailView && PermissionUtils.isPermissionCheck(activity, requestPermission?.dontShowCheckPermission)) {
            _preShowDetailView = false
            // Kept in a field because the listener below looks the request up again when the user
            // comes back from settings.
            _settingRequestCode = requestCode

            val intent = Intent()
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            val uri = Uri.fromParts("package", activity.packageName, null)
            intent.data = uri

            JoypleProxyActivity.RunJoypleActivity(
                activity,
                intent,
                object : JoypleProxyActivity.ActivityListenerOnActivityResult() {
                    // The user may have changed the permission in settings, so it is checked
                    // afresh instead of reusing the earlier denial.
                    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
                        val requestPermission = _requestPermission[_settingRequestCode]
                        if (requestPermission != null) {
                            _requestPermission.remove(_settingRequestCode)
                            requestPermission.permissionCallback?.let { callback ->
                                if (isPermissionGranted(activity, requestPermission.requestPermission.simplePermissionName)) {
                                    sendPermissionCallback( PermissionStatus.USER_ALLOWED, null, requestPermission.requestPermission.simplePermissionName, callback)
                                } else {
                                    sendPermissionCallback( PermissionStatus.USER_DENIED, JoyplePermissionExceptionType.USER_DENIED, requestPermission.requestPermission.simplePermissionName, callback)
                                }
                            }
                        }
                    }
                }
            )
            return
        }

        // Cleared on every remaining path, so the settings route applies only to the first result
        // after the detail view.
        _preShowDetailView = false
        if (autoOpenPermissionView && requestPermission != null && requestPermission.existDesc) {
            val bundle = Bundle()

            bundle.putInt(PERMISSION_REQUEST_KEY, requestPermission.requestCode)
            bundle.putBoolean(PERMISSION_ENABLE_CHOICE_KEY, _enableChoice)
            bundle.putString(PERMISSIONS_NAME_KEY, requestPermission.requestPermissionWithStr)
            bundle.putBoolean(PERMISSION_ENALBE_DONT_SHOW_PERMISSION, requestPermission.isDontShowPermission())

            PermissionUtils.saveLocalPermissionCheck(activity, requestPermission.dontShowCheckPermission)

            // isRequestPermission true makes the view's result report a denial or lead to
            // settings, not DETAIL_VIEW_CLOSE.
            showDetailPermissionView(activity, true, bundle)
            return
        }

        // The entry is dropped before the null check so the code does not stay in the map.
        _requestPermission.remove(requestCode)
        if (requestPermission == null) return

        // USER_DENIED_DONT_ASK when isDontShowPermission holds, otherwise plain USER_DENIED; both
        // are reported as errors.
        requestPermission.permissionCallback?.let { callback ->
            if(requestPermission.isDontShowPermission()) {
                sendPermissionCallback(PermissionStatus.USER_DENIED_DONT_ASK, JoyplePermissionExceptionType.USER_DENIED, requestPermission.requestPermission.simplePermissionName, callback)
            } else {
                sendPermissionCallback(PermissionStatus.USER_DENIED, JoyplePermissionExceptionType.USER_DENIED, requestPermission.requestPermission.simplePermissionName, callback)
            }
        }
    }

    /**
     * Launches the detail activity with the first bundle, if any. Because the flag is checked
     * under the lock, a call made while a view is open returns without launching or calling back.
     * The listener clears the flag, finds the request by the returned PERMISSION_REQUEST_KEY and
     * reports: after a system request, USER_DENIED, or for a no-longer-asked permission either
     * USER_DENIED_DONT_ASK (result code 1) or the settings page; otherwise DETAIL_VIEW_CLOSE.
     */
    private fun showDetailPermissionView(activity: Activity, isRequestPermission: Boolean, vararg bundle: Bundle) {
        synchronized(_lock) {
            if (_permissionFlag) {
                return
            }
            _permissionFlag = true
        }
        try {
            val intent = Intent(activity, Class.forName(PERMISSION_ACTIVITY))
            if (!(bundle.isEmpty())) {
                intent.putExtras(bundle[0])
            }

            JoypleProxyActivity.RunJoypleActivity(
                    activity,
                    intent,
                    object : JoypleProxyActivity.ActivityListenerOnActivityResult() {
                        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
                            _permissionFlag = false
                            val bundle = data?.extras

                            // Without extras, or with a request key the map does not hold, nothing
                            // is reported.
                            bundle?.let { bundle ->
                                val requestKey = bundle.getInt(PERMISSION_REQUEST_KEY, -1)
                                if (_requestPermission.containsKey(requestKey)) {
                                    val requestPermission = _requestPermission[requestKey]
                                    requestPermission?.let{ permission ->
                                        _requestPermission.remove(requestKey)
                                        permission.permissionCallback?.let { callback ->
                                            if (isRequestPermission) {
                                                if(permission.isDontShowPermission()){
                                                    _settingRequestCode = requestKey
                                                    _preShowDetailView = false

                                                    if(resultCode == 1){
                                                        _requestPermission.remove(requestKey)
                                                        sendPermissionCallback(PermissionStatus.USER_DENIED_DONT_ASK, JoyplePermissionExceptionType.USER_DENIED, permission.requestPermission.simplePermissionName, callback)
                                                        return
                                                    }

                                                    PermissionUtils.saveLocalPermissionCheck(activity, permission.dontShowCheckPermission)
                                                    // The listener started here receives the caller's
                                                    // callback and reports once the user returns from
                                                    // settings.
                                                    showApplicationDetailSetting(activity, permission.requestPermission.permissionName, true, callback)
                                                    return
                                                }

                                                _requestPermission.remove(requestKey)
                                                sendPermissionCallback( PermissionStatus.USER_DENIED, JoyplePermissionExceptionType.USER_DENIED, permission.requestPermission.simplePermissionName, callback)
                                            }
                                            else {
                                                _requestPermission.remove(requestKey)
                                                sendPermissionCallback( PermissionStatus.DETAIL_VIEW_CLOSE, null, permission.requestPermission.simplePermissionName, callback)
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
            )
        } catch (e: ClassNotFoundException) {
            e.printStackTrace()
        }
    }

    /**
     * USER_ALLOWED, DETAIL_VIEW_CLOSE, SNACKBAR_DETAIL and SNACKBAR_DISMISSED go to onSuccess.
     * Every other status goes to onError with the error type's code and message, or -1 and an
     * empty message when errorType is null. For example, USER_DENIED with the USER_DENIED type
     * becomes an error carrying that type's code.
     */
    fun sendPermissionCallback(status: PermissionStatus, errorType: JoyplePermissionExceptionType?, permission: String, callback : (JoypleResult<JoyplePermissionInfo>) -> Unit) {
        if (status != PermissionStatus.USER_ALLOWED && status != PermissionStatus.DETAIL_VIEW_CLOSE && status != PermissionStatus.SNACKBAR_DETAIL && status != PermissionStatus.SNACKBAR_DISMISSED) {
                JoypleResult.onError(callback, JoyplePermissionInfo(status, permission), errorType?.errorCode ?: -1, errorType?.errorMessage?: "")
                return
        }
        JoypleResult.onSuccess(callback, JoyplePermissionInfo(status, permission))
    }

    /**
     * Wires both snackbar listeners. A dismissal reports SNACKBAR_DISMISSED unless the action was
     * clicked. A click either opens the detail activity, after registering a fresh request, and
     * reports DETAIL_VIEW_CLOSE when it returns, or reports SNACKBAR_DETAIL when
     * autoOpenPermissionView is off.
     */
    private fun setSnackListener(activity: Activity, snackBar: Snackbar, runtimePermission: RuntimePermission, enableChoice: Boolean, permissionCallback : (JoypleResult<JoyplePermissionInfo>) -> Unit) {
        snackBar.eventListener(object : EventListener {
            override fun onDismissed(snackbar: Snackbar) {
                if (_snackBarDetailClick) {
                    _snackBarDetailClick = false
                    return
                }
                sendPermissionCallback( PermissionStatus.SNACKBAR_DISMISSED, null, runtimePermission.simplePermissionName, permissionCallback)
            }
            override fun onDismiss(snackbar: Snackbar) {}
            override fun onShow(snackbar: Snackbar) {}
            override fun onShown(snackbar: Snackbar) {}
        })

        snackBar.actionListener(object : ActionClickListener {
            override fun onActionClicked(snackbar: Snackbar) {
                JoypleLogger.v("$TAG Snackbar autoOpenPermissionView $autoOpenPermissionView")
                // Set before either branch so that the dismissal caused by the click stays silent.
                _snackBarDetailClick = true
                if (autoOpenPermissionView) {
                    val requestPermission = RequestPermission(activity, runtimePermission, permissionCallback)
                    _requestPermission[requestPermission.requestCode] = requestPermission

                    val bundle = Bundle()
                    bundle.putInt(PERMISSION_REQUEST_KEY, requestPermission.requestCode)
                    bundle.putBoolean(PERMISSION_ENABLE_CHOICE_KEY, enableChoice)
                    bundle.putString(PERMISSIONS_NAME_KEY, requestPermission.requestPermissionWithStr)
                    // Same single-view guard as showDetailPermissionView; synchronized is inline,
                    // so this return leaves onActionClicked.
                    synchronized(_lock) {
                        if (_permissionFlag) {
                            return
                        }
                        _permissionFlag = true
                    }
                    try {
                        val intent = Intent(activity, Class.forName(PERMISSION_ACTIVITY))
                        intent.putExtras(bundle)

                        JoypleProxyActivity.RunJoypleActivity(
                            activity,
                            intent,
                            object : JoypleProxyActivity.ActivityListenerOnActivityResult() {
                                override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
                                    _permissionFlag = false
                                    val bundle = data?.extras

                                    if (bundle != null) {
                                        val requestKey = bundle.getInt(PERMISSION_REQUEST_KEY, -1)

                                        if (_requestPermission.containsKey(requestKey)) {
                                            _requestPermission[requestKey]?.let { requestPermission ->
                                                sendPermissionCallback( PermissionStatus.DETAIL_VIEW_CLOSE, null, requestPermission.requestPermission.simplePermissionName, permissionCallback)
                                            }
                                        }
                                    }
                                }
                            }
                        )
                    } catch (e: ClassNotFoundException) {
                        e.printStackTrace()
                    }
                } else {
                    sendPermissionCallback( PermissionStatus.SNACKBAR_DETAIL, null, runtimePermission.simplePermissionName, permissionCallback)
                }
            }
        })
    }

    /**
     * Returns false when the caller should stop because the outcome is already known: a NOT_OPEND
     * error for a missing permission, or USER_ALLOWED success when it is already allowed.
     */
    private fun checkRequestPermission(runtimePermission: RuntimePermission, requestPermission: RequestPermission, permissionCallback : (JoypleResult<JoyplePermissionInfo>) -> Unit): Boolean {
        if (!requestPermission.isExist()) {
            sendPermissionCallback( PermissionStatus.NOT_OPEND, JoyplePermissionExceptionType.PERMISSION_NOT_EXIST, runtimePermission.simplePermissionName, permissionCallback)
            return false
        }

        if (requestPermission.isAllowed()) {
            sendPermissionCallback( PermissionStatus.USER_ALLOWED, null, runtimePermission.simplePermissionName, permissionCallback)
            return false
        }

        return true
    }

    /**
     * Checks run in order, and each failure ends the flow with a callback:
     * DeviceUtilsManager.isExistPermission reports the permission missing, no description exists
     * for it, or it is already granted. The snackbar may show only when all three pass.
     */
    private fun checkPermissionSnack(activity: Activity, runtimePermission: RuntimePermission, permissionCallback : (JoypleResult<JoyplePermissionInfo>) -> Unit) : Boolean
    {
        if(!DeviceUtilsManager.isExistPermission(activity, runtimePermission.permissionName))
        {
            JoypleLogger.d("$TAG ${runtimePermission.permissionName} ${JoyplePermissionExceptionType.PERMISSION_NOT_EXIST.errorMessage}")
            runtimePermission.status = PermissionStatus.PERMISSION_NOT_EXIST

            sendPermissionCallback( PermissionStatus.PERMISSION_NOT_EXIST, JoyplePermissionExceptionType.PERMISSION_NOT_EXIST, runtimePermission.simplePermissionName, permissionCallback)
            return false
        }
        if (!PermissionUtils.existDescription(runtimePermission.permission))
        {
            JoypleLogger.d("$TAG ${runtimePermission.permissionName} ${JoyplePermissionExceptionType.NOT_DESC.errorMessage}")
            sendPermissionCallback( PermissionStatus.SNACKBAR_NOT_OPEN, JoyplePermissionExceptionType.NOT_DESC, runtimePermission.simplePermissionName, permissionCallback)
            return false
        }

        if (isPermissionGranted(activity, runtimePermission.permissionName))
        {
            JoypleLogger.d("$TAG ${runtimePermission.permissionName} ${JoyplePermissionExceptionType.SNACKBAR_ALREADY_PERMISSION.errorMessage}")
            sendPermissionCallback( PermissionStatus.SNACKBAR_NOT_OPEN, JoyplePermissionExceptionType.SNACKBAR_ALREADY_PERMISSION, runtimePermission.simplePermissionName, permissionCallback)
            return false
        }

        return true
    }

    /**
     * Keeps the text after the last dot. For android.permission.CAMERA, lastIndexOf returns 18 and
     * the substring starts at 19, giving CAMERA. A name without dots is returned whole because
     * lastIndexOf returns -1, and null gives an empty string.
     */
    private fun getPermissionName(permission: String?): String {
        permission?.let {
            return permission.substring(permission.lastIndexOf(".") + 1, permission.length)
        }
        return ""
    }
}
