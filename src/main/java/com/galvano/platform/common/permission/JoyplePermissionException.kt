package com.galvano.platform.common.permission

/** A permission call that could not be done; its type gives the code and message callers get. */
class JoyplePermissionException(val type: JoyplePermissionExceptionType) : Exception(type.errorMessage) {
    enum class JoyplePermissionExceptionType(val errorCode: Int, val errorMessage: String) {
        PERMISSION_NOT_EXIST(-801, "The permission is not declared in AndroidManifest.xml or is not a runtime permission"),
        NOT_DESC(-802, "The permission has no description to show"),
        SNACKBAR_ALREADY_PERMISSION(-803, "The permission is already granted"),
        USER_DENIED(-804, "The user denied the permission")
    }
}
