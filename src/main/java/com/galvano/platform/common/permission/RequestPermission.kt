/*
 * Tracks one runtime permission request for an activity. The constructor sorts the permission as
 * undeclared, already granted or still needed, and puts only a needed one into _needPermission.
 * The caller asks for the request code, then passes the system's answer to setRequestResult, which
 * updates the status and decides whether to flag the don't-show state. isAllowed, isExist and
 * isDontShowPermission read that state.
 */
package com.galvano.platform.common.permission

import android.app.Activity
import android.content.pm.PackageManager
import android.text.TextUtils
import com.galvano.platform.Joyple
import com.galvano.platform.common.core.JoypleResult
import com.galvano.platform.common.log.JoypleLogger
import com.galvano.platform.common.utils.DeviceUtilsManager
import com.galvano.platform.common.utils.JoypleUtil

class RequestPermission(
    val activity: Activity,
    val requestPermission: RuntimePermission,
    val permissionCallback: ((JoypleResult<JoyplePermissionInfo>) -> Unit)?
) {
    /**
     * setRequestResult sets this to -1 on denial, and nothing in this class resets it.
     */
    var grantResult:Int = 0

    private var _someExist:Boolean = true
    private var _needPermission:MutableMap<String, RuntimePermission> = HashMap()
    var dontShowCheckPermission:String  = ""
    var existDesc:Boolean = false
    private var _someAllowed:Boolean = false

    init {
        if(PermissionUtils.existDescription(requestPermission.permission)) {
            existDesc = true
        } else {
            JoypleLogger.d("$TAG ${requestPermission.permissionName} Not description")
        }

        // A permission that fails this check is marked PERMISSION_NOT_EXIST and is not added to
        // _needPermission.
        if (!DeviceUtilsManager.isExistPermission(activity, requestPermission.permissionName)) {
            JoypleLogger.d("$TAG ${requestPermission.permissionName} is not android dangerous permission or not exist AndroidManifest.xml")
            requestPermission.status = PermissionStatus.PERMISSION_NOT_EXIST
            _someExist = false
        } else if(Joyple.AndroidPermission.IsPermissionGranted(activity, requestPermission.permissionName)) {
            JoypleLogger.d("$TAG ${requestPermission.permissionName} already permission.")
            requestPermission.status = PermissionStatus.USER_ALLOWED
            _someAllowed = true
        } else {
            _needPermission[requestPermission.permissionName] = requestPermission
        }
    }

    fun setRequestResult(permission:String, grantResults:Int) {
        // Cleared on every call, so isDontShowPermission reflects only the latest result.
        dontShowCheckPermission = ""
        if(permission == requestPermission.permissionName) {
            if (grantResults == PackageManager.PERMISSION_GRANTED) {
                requestPermission.status = PermissionStatus.USER_ALLOWED
            } else {
                requestPermission.status = PermissionStatus.USER_DENIED
                grantResult = -1

                // 권힌 거부 체크 했는지 확인
                val isShowInfo = Joyple.AndroidPermission.ShouldShowRequestPermissionRationale(activity, permission)
                // If a denial was recorded before and the rationale check now returns false,
                // dontShowCheckPermission is set. A first denial with a false rationale check is
                // only recorded. When the rationale check returns true, nothing is recorded or
                // flagged.
                if(PermissionUtils.isDontShowPermission(activity, permission) || isShowInfo) {
                    //이전에 거부 처리 된 기록이 있거나 이번에 거부로 처리된 기록이 있으면
                    if(!isShowInfo) {
                        dontShowCheckPermission = permission
                    }
                } else {
                    //첫 거부는 기록만 남김
                    PermissionUtils.saveDontShowPermission(activity, permission)
                }
            }
        }
    }

    val requestPermissionWithStr: String get() {
        return requestPermission.permissionName;
    }

    val requestCode: Int get() {
        // Example: a needed CAMERA request returns 6 + 50 = 56; with nothing needed, the OTHERS
        // code 99 + 50 = 149 is returned.
        var requestCode = RuntimePermission.Permission.OTHERS.requestCode
        for(key in _needPermission.keys) {
            val runtimePermission = _needPermission[key] ?: return requestCode
            requestCode = runtimePermission.requestCode
        }

        if(_needPermission.size > 1) {
            requestCode += (RuntimePermission.Permission.OTHERS.requestCode + RuntimePermission.REQUEST_CODE_PERMISSION_BASE)
        }

        return requestCode
    }

    fun isAllowed(): Boolean {
        // A needed permission means not yet allowed; otherwise the result is true only if the
        // constructor found it already granted.
        if(_needPermission.isNotEmpty()) return false

        return _someAllowed
    }

    fun isExist():Boolean {
        // A needed permission counts as existing; otherwise the result is false only when the
        // permission was found undeclared.
        if(_needPermission.isNotEmpty()) return true

        return _someExist
    }

    fun isDontShowPermission(): Boolean {
        return !TextUtils.isEmpty(dontShowCheckPermission)
    }

    override fun toString(): String {
        val strBuilder = StringBuilder()
        strBuilder.append("( ")
        for (i in _needPermission.keys) {
            strBuilder.append(i).append(",")
        }
        strBuilder.append(" )")
        return strBuilder.toString()
    }

    companion object {
        private val TAG = JoypleUtil.GetClassTagName(RequestPermission::class.java)
    }
}
