/*
 * Lists the end states of a permission flow; a RuntimePermission holds NONE until a flow sets
 * another.
 */
package com.galvano.platform.common.permission

/** Where a permission flow ended. */
enum class PermissionStatus {
    NONE,
    PERMISSION_NOT_EXIST,
    SNACKBAR_NOT_OPEN,
    NOT_OPEND,
    USER_ALLOWED,
    USER_DENIED,
    USER_DENIED_DONT_ASK,
    DETAIL_VIEW_CLOSE,
    DETAIL_NOT_OPEN,
    SNACKBAR_DETAIL,
    SNACKBAR_DISMISSED
}
