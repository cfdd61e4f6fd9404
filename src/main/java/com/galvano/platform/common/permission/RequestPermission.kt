/*
 * Captures one permission request at construction time. It takes a fresh request code and
 * snapshots three facts: whether the manifest declares the permission, whether it is already
 * granted, and whether the SDK can describe it. These values are not refreshed later. The system's
 * answer arrives through setRequestResult, which stores the grant and decides whether the user
 * chose not to be asked again.
 */
package com.galvano.platform.common.permission

import android.app.Activity
import android.content.pm.PackageManager
import com.galvano.platform.common.core.JoypleResult
import com.galvano.platform.common.utils.DeviceUtilsManager
import java.util.concurrent.atomic.AtomicInteger

/** One pending request for a permission, with the request code its answer comes back under. */
class RequestPermission(
    private val activity: Activity,
    val requestPermission: RuntimePermission,
    val permissionCallback: ((JoypleResult<JoyplePermissionInfo>) -> Unit)?
) {
    /**
     * The counter is shared by all requests and starts at 100, so the first request gets 101 and
     * the next 102; AtomicInteger keeps codes unique across threads.
     */
    val requestCode: Int = nextRequestCode.incrementAndGet()
    val requestPermissionWithStr: String = requestPermission.permissionName
    val isExist: Boolean = DeviceUtilsManager.isExistPermission(activity, requestPermissionWithStr)
    val isAllowed: Boolean = JoyplePermissionService.Instance.isPermissionGranted(activity, requestPermissionWithStr)
    val existDesc: Boolean = PermissionUtils.existDescription(requestPermission.permission)
    /**
     * A per-permission key built from the short name, e.g. "permission_check_CAMERA" for CAMERA.
     */
    val dontShowCheckPermission: String = "permission_check_" + requestPermission.simplePermissionName
    var grantResult: Int = PackageManager.PERMISSION_DENIED
        private set

    /** True when the user denied and asked not to be asked again, so the system dialog no longer shows. */
    var isDontShowPermission: Boolean = false
        private set

    fun setRequestResult(permission: String, grantResult: Int) {
        this.grantResult = grantResult
        // A grant always leaves the flag false; a denial sets it only when the system would no
        // longer show a rationale for the permission.
        isDontShowPermission = grantResult != PackageManager.PERMISSION_GRANTED &&
            !JoyplePermissionService.Instance.shouldShowRequestPermissionRationale(activity, permission)
    }

    override fun toString() = "RequestPermission($requestCode, $requestPermissionWithStr)"

    companion object {
        private val nextRequestCode = AtomicInteger(100)
    }
}
