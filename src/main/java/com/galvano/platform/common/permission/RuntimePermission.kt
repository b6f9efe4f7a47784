/*
 * Maps Android permission name strings to a fixed enum whose members each carry an id; the request
 * code is that id plus REQUEST_CODE_PERMISSION_BASE. RuntimePermission wraps one member with a
 * mutable status that RequestPermission updates. getRuntimePermissions turns a full permission
 * string into a wrapper by matching the text after the last dot against enum names.
 */
package com.galvano.platform.common.permission

class RuntimePermission(permission: Permission) {
    var status:PermissionStatus = PermissionStatus.NONE
    var permission:Permission = permission

    val requestCode:Int
        get() = permission.requestCode

    val permissionName:String
        get() = permission.permissionName

    /**
     * Takes the text after the last dot, so "android.permission.CAMERA" gives "CAMERA". A name
     * with no dot is returned whole, since lastIndexOf gives -1.
     */
    val simplePermissionName:String
        get() = permissionName.substring(permissionName.lastIndexOf(".") + 1, permissionName.length)

    enum class Permission(var id: Int, var permissionName: String){
        READ_PHONE_STATE(1, "android.permission.READ_PHONE_STATE"),

        GET_ACCOUNTS(2, "android.permission.GET_ACCOUNTS"),
        WRITE_EXTERNAL_STORAGE(3, "android.permission.WRITE_EXTERNAL_STORAGE"),
        READ_EXTERNAL_STORAGE(22, "android.permission.READ_EXTERNAL_STORAGE"),

        READ_CALENDAR(4, "android.permission.READ_CALENDAR"),
        WRITE_CALENDAR(5, "android.permission.WRITE_CALENDAR"),

        CAMERA(6, "android.permission.CAMERA"),

        READ_CONTACTS(7, "android.permission.READ_CONTACTS"),
        WRITE_CONTACTS(8, "android.permission.WRITE_CONTACTS"),

        RECORD_AUDIO(9, "android.permission.RECORD_AUDIO"),

        CALL_PHONE(10, "android.permission.CALL_PHONE"),
        READ_CALL_LOG(11, "android.permission.READ_CALL_LOG"),
        WRITE_CALL_LOG(12, "android.permission.WRITE_CALL_LOG"),
        ADD_VOICEMAIL(13, "com.android.voicemail.permission.ADD_VOICEMAIL"),
        USE_SIP(14, "android.permission.USE_SIP"),
        PROCESS_OUTGOING_CALLS(15, "android.permission.PROCESS_OUTGOING_CALLS"),

        BODY_SENSORS(16, "android.permission.BODY_SENSORS"),

        SEND_SMS(17, "android.permission.SEND_SMS"),
        RECEIVE_SMS(18, "android.permission.RECEIVE_SMS"),
        READ_SMS(19, "android.permission.READ_SMS"),
        RECEIVE_WAP_PUSH(20, "android.permission.RECEIVE_WAP_PUSH"),
        RECEIVE_MMS(21, "android.permission.RECEIVE_MMS"),

        POST_NOTIFICATIONS(26, "android.permission.POST_NOTIFICATIONS"),

        READ_MEDIA_IMAGES(23, "android.permission.READ_MEDIA_IMAGES"),

        READ_MEDIA_AUDIO(24, "android.permission.READ_MEDIA_AUDIO"),

        READ_MEDIA_VIDEO(25, "android.permission.READ_MEDIA_VIDEO"),

        OTHERS(99, "NOT FINDED PERMISSION");

        // Example: READ_PHONE_STATE gives 1 + 50 = 51, and OTHERS gives 99 + 50 = 149.
        var requestCode:Int = (id + REQUEST_CODE_PERMISSION_BASE)
    }

    companion object {
        /**
         * Request Permission Code를 정의한다.
         */
        const val REQUEST_CODE_PERMISSION_BASE = 50

        @JvmStatic fun getRuntimePermissions(permissionName: String?): RuntimePermission {
            // A null name, or a last segment that matches no enum member (valueOf then throws
            // IllegalArgumentException), yields OTHERS. Matching is case-sensitive and ignores the
            // prefix, so "x.CAMERA" also maps to CAMERA.
            if (permissionName == null) {
                return RuntimePermission(Permission.OTHERS)
            }

            return try {
                val name = permissionName.substring(permissionName.lastIndexOf(".") + 1, permissionName.length)
                RuntimePermission(Permission.valueOf(name))
            } catch (e: IllegalArgumentException) {
                RuntimePermission(Permission.OTHERS)
            }
        }
    }
}
