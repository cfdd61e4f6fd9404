/*
 * Drives the permission service under Robolectric, through the Joyple facade and directly, and
 * checks the status and error code each flow hands back. A test starts a flow and then builds the
 * JoypleProxyActivity from the intent the host last started. It then plays the system's part by
 * granting or denying the permission, clicking views, or returning an activity result to that
 * proxy. The shared answer field keeps only the latest callback result. A test therefore sets it
 * to null before any step whose answer must not be confused with an earlier one.
 */
package com.galvano.platform.common.permission

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.galvano.platform.Joyple
import com.galvano.platform.SdkHost
import com.galvano.platform.common.JoypleGameInfoManager
import com.galvano.platform.common.core.JR
import com.galvano.platform.common.core.JoypleProxyActivity
import com.galvano.platform.common.core.JoypleResult
import com.galvano.platform.common.core.Market
import com.galvano.platform.common.permission.snackbar.Snackbar
import com.galvano.platform.common.permission.ui.PermissionActivity
import com.galvano.platform.common.server.Server
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PermissionTest {
    private lateinit var host: Activity
    /**
     * A getter, not a stored value, so every use reads the current Instance. That is how the
     * autoOpenPermissionView switch made in a test reaches the object the flows use.
     */
    private val service get() = JoyplePermissionService.Instance
    private var answer: JoypleResult<JoyplePermissionInfo>? = null
    /**
     * Passed to direct service calls; it overwrites answer, so only the last result a flow
     * delivers is kept.
     */
    private val callback: (JoypleResult<JoyplePermissionInfo>) -> Unit = { answer = it }

    @Before
    fun setUp() {
        host = SdkHost.activity()
        JoypleGameInfoManager.GetInstance().setGameInfo(host, SdkHost.GAME_CODE, SdkHost.CLIENT_SECRET, "1.0.0", Market.GOOGLE, Server("http://127.0.0.1"))
        // One test turns this off for the snackbar case, so it is set back to true before every
        // test.
        service.autoOpenPermissionView = true
        // Clears the result a previous test left, so status() cannot read a stale answer.
        answer = null
    }

    private fun app() = shadowOf(host.application)

    /** The proxy activity that the last flow started, created as the system would. */
    private fun proxy(): JoypleProxyActivity =
        Robolectric.buildActivity(JoypleProxyActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()

    /** Asks through the facade and answers the system dialog with [granted]. */
    private fun askAndAnswer(permission: String, granted: Boolean, dontAskAgain: Boolean = false) {
        Joyple.AndroidPermission.RequestPermission(host, permission) { answer = it }
        val proxy = proxy()
        // The permission is read from the request the proxy recorded, not from the caller's
        // argument. Granting and the rationale flag then apply to exactly the name that was asked
        // for, even when the caller passed a short name such as "CAMERA".
        val asked = shadowOf(proxy).lastRequestedPermission
        // The rationale flag is the opposite of dontAskAgain. A denial with the flag off is the
        // case the tests expect to come back as USER_DENIED_DONT_ASK, and with it on as
        // USER_DENIED.
        shadowOf(host.packageManager).setShouldShowRequestPermissionRationale(asked.requestedPermissions[0], !dontAskAgain)
        // The grant is recorded before the result is delivered, so a check of the real permission
        // state made while handling the result already sees it.
        if (granted) app().grantPermissions(asked.requestedPermissions[0])
        // Calls the proxy's result method directly with the recorded request code, as the system
        // would after its dialog closes.
        proxy.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
            intArrayOf(if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED))
    }

    /**
     * Both non-null assertions throw if the flow has not answered, or answered without content, so
     * a missing callback fails the test here.
     */
    private fun status() = answer!!.content!!.permissionStatus

    /**
     * Returns the view followed by all its descendants, depth-first with each parent before its
     * children; a view that is not a group yields just itself.
     */
    private fun views(view: View): List<View> = listOf(view) + ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { views(group.getChildAt(it)) } } ?: emptyList())

    @Test
    fun requestPermissionGrantedDeniedOrUndeclared() {
        // This answer arrives synchronously: no proxy is built and no system dialog is answered
        // before the status is read.
        Joyple.AndroidPermission.RequestPermission(host, Manifest.permission.RECORD_AUDIO) { answer = it }
        assertEquals(PermissionStatus.NOT_OPEND, status())
        assertEquals(-641, answer!!.errorCode)

        askAndAnswer("CAMERA", granted = false)
        assertEquals(PermissionStatus.USER_DENIED, status())
        assertEquals(-604, answer!!.errorCode)
        askAndAnswer("CAMERA", granted = false, dontAskAgain = true)
        assertEquals(PermissionStatus.USER_DENIED_DONT_ASK, status())

        askAndAnswer("CAMERA", granted = true)
        assertEquals(PermissionStatus.USER_ALLOWED, status())
        assertTrue(answer!!.isSuccess)
        // Cleared so the next assertion proves the repeated request answered on its own.
        answer = null
        // The full permission name is used after granting through the short one. It answers
        // USER_ALLOWED at once, with no proxy step, because the permission is already held.
        Joyple.AndroidPermission.RequestPermission(host, "android.permission.CAMERA") { answer = it }
        assertEquals(PermissionStatus.USER_ALLOWED, status())
    }

    @Test
    fun aDenialOfADescribedPermissionOpensTheDetailViewThenTheSettings() {
        /** Opens the detail view that the denial started and taps [button] there. */
        fun answerDetail(button: String): PermissionActivity {
            val proxy = proxy()
            // The denial made the proxy start PermissionActivity for a result; that intent is
            // reused to build the detail screen.
            val opened = shadowOf(proxy).nextStartedActivityForResult.intent
            val detail = Robolectric.buildActivity(PermissionActivity::class.java, opened).setup().get()
            detail.findViewById<Button>(JR.id(button)).performClick()
            // Hands the detail screen's result code and intent back to the proxy, as the system
            // would once it finishes, so the proxy can continue the flow.
            shadowOf(proxy).receiveResult(opened, shadowOf(detail).resultCode, shadowOf(detail).resultIntent)
            return detail
        }

        askAndAnswer("READ_EXTERNAL_STORAGE", granted = false, dontAskAgain = true)
        val detail = answerDetail("joyple_permission_close_btn")
        assertEquals("Storage access is needed to save and load images.", detail.findViewById<TextView>(JR.id("joyple_permission_desc_txt")).text)
        // Closing the detail view leaves the earlier denial as the reported status.
        assertEquals(PermissionStatus.USER_DENIED_DONT_ASK, status())

        askAndAnswer("READ_EXTERNAL_STORAGE", granted = false, dontAskAgain = true)
        // Cleared so status() can only reflect the answer given after the settings screen returns.
        answer = null
        answerDetail("joyple_permission_setting_btn")
        val settingsProxy = proxy()
        val settings = shadowOf(settingsProxy).nextStartedActivityForResult.intent
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        // Granting while settings is open plays the player switching the permission on there. The
        // settings screen returns RESULT_CANCELED, yet the recheck finds the grant and answers
        // USER_ALLOWED.
        app().grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        shadowOf(settingsProxy).receiveResult(settings, Activity.RESULT_CANCELED, null)
        assertEquals(PermissionStatus.USER_ALLOWED, status())
    }

    @Test
    fun snackbarShowsItsTextAndReportsItsActionOrDismissal() {
        // single() fails if no snackbar, or more than one, is attached to the window.
        fun snackbar() = views(host.window.decorView).filterIsInstance<Snackbar>().single()

        service.showPermissionSnack(host, "CAMERA", false, callback)
        assertEquals(-642, answer!!.errorCode)
        // The permission is granted first, so the snackbar call answers SNACKBAR_NOT_OPEN with
        // -643 instead of showing anything.
        app().grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        service.showPermissionSnack(host, "READ_EXTERNAL_STORAGE", false, callback)
        assertEquals(PermissionStatus.SNACKBAR_NOT_OPEN, status())
        assertEquals(-643, answer!!.errorCode)

        service.autoOpenPermissionView = false
        service.showPermissionSnack(host, "WRITE_EXTERNAL_STORAGE", false, callback)
        // Runs the queued main-thread work before the window is searched for the snackbar.
        shadowOf(Looper.getMainLooper()).idle()
        val texts = views(snackbar()).filterIsInstance<TextView>().map { it.text.toString() }
        // The first text is the permission's description and the last is the action label, which
        // the next step clicks.
        assertEquals(listOf("Storage access is needed to save and load images.", "Permission details"), texts)
        views(snackbar()).filterIsInstance<TextView>().last().performClick()
        assertEquals(PermissionStatus.SNACKBAR_DETAIL, status())

        service.showPermissionSnack(host, "WRITE_EXTERNAL_STORAGE", false, callback)
        // Nothing is clicked; moving the clock two seconds on makes the snackbar answer
        // SNACKBAR_DISMISSED and leave the window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(PermissionStatus.SNACKBAR_DISMISSED, status())
        assertTrue(views(host.window.decorView).none { it is Snackbar })
    }

    @Test
    fun exactAlarmReminderOpensItsSettingAndRechecks() {
        // With exact alarms reported as not allowed, the reminder opens the exact-alarm settings
        // screen through the proxy.
        ShadowAlarmManager.setCanScheduleExactAlarms(false)
        service.showAlarmReminderSetting(host, callback)
        val proxy = proxy()
        val setting = shadowOf(proxy).nextStartedActivityForResult.intent
        assertEquals(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, setting.action)
        // The capability is still off when settings returns, so the recheck answers USER_DENIED.
        shadowOf(proxy).receiveResult(setting, Activity.RESULT_CANCELED, null)
        assertEquals(PermissionStatus.USER_DENIED, status())

        // With the capability already on, the reminder answers USER_ALLOWED without opening
        // settings.
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        answer = null
        service.showAlarmReminderSetting(host, callback)
        assertEquals(PermissionStatus.USER_ALLOWED, status())
    }
}
