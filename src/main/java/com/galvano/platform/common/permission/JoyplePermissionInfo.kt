package com.galvano.platform.common.permission

/** The outcome for one permission, by its short name (e.g. "CAMERA"). */
data class JoyplePermissionInfo(val status: PermissionStatus, val permission: String)
