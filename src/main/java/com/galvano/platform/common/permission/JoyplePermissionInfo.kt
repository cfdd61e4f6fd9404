package com.galvano.platform.common.permission

/** The outcome of a permission flow for one permission, by its short name (e.g. "CAMERA"). */
data class JoyplePermissionInfo(val permissionStatus: PermissionStatus, val permission: String)
