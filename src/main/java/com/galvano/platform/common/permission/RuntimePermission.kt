/*
 * Wraps a permission by its short name, the text after the last dot, and rebuilds the full name
 * with the service's prefix.
 */
package com.galvano.platform.common.permission

/** One Android runtime permission, given by its full or short name. */
class RuntimePermission private constructor(val simplePermissionName: String) {
    val permissionName: String = JoyplePermissionService.PERMISSION_PREFIX + simplePermissionName
    val permission: String get() = simplePermissionName
    var status: PermissionStatus = PermissionStatus.NONE

    companion object {
        /**
         * "android.permission.CAMERA" becomes "CAMERA"; a null name becomes an empty short name.
         */
        fun getRuntimePermissions(permission: String?): RuntimePermission =
            RuntimePermission(permission.orEmpty().substringAfterLast("."))
    }
}
