package com.galvano.platform.common.permission

/** How a permission request, explanation screen or snackbar ended. */
enum class PermissionStatus {
    NONE,
    PERMISSION_NOT_EXIST,
    USER_ALLOWED,
    USER_DENIED,
    USER_DENIED_DONT_ASK,
    DETAIL_NOT_OPEN,
    DETAIL_VIEW_CLOSE,
    SNACKBAR_DETAIL,
    SNACKBAR_DISMISSED,
    SNACKBAR_NOT_OPEN,
    NOT_OPEND
}
