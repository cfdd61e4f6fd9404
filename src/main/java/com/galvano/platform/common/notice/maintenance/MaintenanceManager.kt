/*
 * Fetches the game's maintenance notice from the common server and keeps the last one that
 * succeeded. Each check then decides from it, without a new request, whether to show a blocking
 * dialog. requestMaintenanceInfo must have succeeded before a check can find a maintenance; until
 * then both checks answer false. Emergency maintenance applies to everyone, while regular
 * maintenance spares players the notice marks as bypass users.
 */
package com.galvano.platform.common.notice.maintenance

import android.app.Activity
import com.galvano.platform.common.JoypleGameInfoManager
import com.galvano.platform.common.core.JoypleResult
import com.galvano.platform.common.internal.JoypleDialog
import com.galvano.platform.common.internal.net.JoypleHttpCallNew
import com.galvano.platform.common.internal.net.JoypleHttpRequest
import com.galvano.platform.common.internal.net.SyncResponse
import com.galvano.platform.common.server.JoypleServer
import com.galvano.platform.common.utils.JoypleUtil
import com.galvano.platform.common.utils.JoypleUtils

/**
 * The game's maintenance notice from the common server: a login is refused while an emergency
 * maintenance runs, or while the game's maintenance runs for a player who may not bypass it.
 */
class MaintenanceManager private constructor() {
    companion object {
        private val INSTANCE = MaintenanceManager()

        @JvmStatic
        fun GetInstance() = INSTANCE
    }

    @Volatile
    private var info: MaintenanceInfo? = null

    /** Whether there is a server to ask for the notice (known once start-up has fetched the server list). */
    val isMaintenanceNoticeActive: Boolean
        get() = JoypleServer.getInstance().commonServerUrl.isNotEmpty()

    fun requestMaintenanceInfo(callback: (JoypleResult<*>) -> Unit) {
        JoypleUtils.asyncRunApi({
            // With no common server URL yet this is a bare path, so isMaintenanceNoticeActive
            // should be checked first.
            val request = JoypleHttpRequest.Builder(JoypleServer.getInstance().commonServerUrl + "/v2/maintenance")
                .addParameter("gcode", JoypleGameInfoManager.GetInstance().gameCode)
                .build()
            val result = JoypleHttpCallNew.get(request) { SyncResponse(it) }.joypleResult
            // A failed request keeps the previous notice.
            if (result.isSuccess) info = MaintenanceInfo(result.content)
            // This value is what reaches the callback.
            result
        }, callback)
    }

    fun checkEmergencyMaintenance(activity: Activity, callback: (JoypleResult<Boolean>) -> Unit) =
        check(activity, info?.maintenanceType == MaintenanceType.EMERGENCY, callback)

    fun checkJoypleMaintenance(activity: Activity, userKey: String, callback: (JoypleResult<Boolean>) -> Unit) {
        val notice = info
        // When notice is null the first test is false, so isBypassUser is never reached.
        check(activity, notice?.maintenanceType == MaintenanceType.MAINTENANCE && !notice.isBypassUser(userKey), callback)
    }

    /** Within the notice's hours a maintenance of that kind shows the notice, and the callback hears true once it is closed. */
    private fun check(activity: Activity, ofKind: Boolean, callback: (JoypleResult<Boolean>) -> Unit) {
        val notice = info
        // Epoch seconds; the window includes both ends, so with start 1000 and end 2000 a check at
        // 2000 shows the dialog and one at 2001 answers false.
        val now = System.currentTimeMillis() / 1000
        if (!ofKind || notice == null || now < notice.startDate || now > notice.endDate) {
            return callback(JoypleResult.GetSuccessResult(false))
        }
        // The callback runs only from the positive button, and back press is turned off, so the
        // caller waits until the player confirms.
        JoypleUtil.runUIThread {
            JoypleDialog.Builder(activity).setAllowBackPress(false).setTitle(notice.title).setMainContent(notice.content)
                .setPositiveButton { _, _ -> callback(JoypleResult.GetSuccessResult(true)) }
                .create().show()
        }
    }
}
