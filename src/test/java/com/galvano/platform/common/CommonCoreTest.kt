/*
 * Covers the core the SDK's features build on: initialization against a PlatformServer and its
 * error codes, the Authorization header for each request type, status callbacks, the dialog
 * builder, app-scheme callbacks and the proxy activity. setUp gives each test a new server and
 * host activity. Only tests that need the server list or settings call SdkHost.initialize
 * themselves.
 */
package com.galvano.platform.common

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Base64
import android.view.View
import android.widget.TextView
import com.galvano.platform.Joyple
import com.galvano.platform.SdkHost
import com.galvano.platform.account.JoypleSession
import com.galvano.platform.common.core.JR
import com.galvano.platform.common.core.JoypleProxyActivity
import com.galvano.platform.common.internal.JoypleDialog
import com.galvano.platform.common.core.JoypleResult
import com.galvano.platform.common.core.JoypleSchemeActivity
import com.galvano.platform.common.core.JoypleSchemeManager
import com.galvano.platform.common.internal.net.JoypleHttpRequest
import com.galvano.platform.common.internal.net.http.HttpRequestType
import com.galvano.platform.common.server.JoypleServer
import com.galvano.platform.common.server.JoypleServerService
import com.galvano.platform.common.server.Server
import com.galvano.platform.stub.PlatformServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CommonCoreTest {
    private lateinit var server: PlatformServer
    private lateinit var host: Activity

    @Before
    fun setUp() {
        server = PlatformServer(SdkHost.CLIENT_SECRET)
        host = SdkHost.activity()
    }

    @After
    fun tearDown() = server.stop()

    @Test
    fun initialize_fillsTheServerListFromTheConfig() {
        // initialize reads the server's config, where every entry points back at the same server,
        // so each getter is compared with server.url().
        val result = SdkHost.initialize(host, server)

        assertTrue(result.errorMessage, result.isSuccess)
        val servers = JoypleServer.getInstance()
        assertEquals(server.url(), servers.accountServerUrl)
        assertEquals(server.url(), servers.logServerUrl)
        assertEquals(server.url(), servers.branchUrl)
        assertEquals(server.url(), servers.serversJson.getString("bill"))
    }

    @Test
    fun initialize_passesOnTheConfigErrors() {
        // Initializing with a different client secret fails with -401.
        assertEquals(-401, SdkHost.initialize(host, server, secret = "another-secret").errorCode)

        // A config route that returns an empty object makes the "domain" lookup fail with -611.
        server.route("GET /v2/config") { JSONObject() }
        val noDomain = SdkHost.await { JoypleServerService.RequestGlobalServerInfo(Server(server.url()), "domain", it) }
        assertEquals(-611, noDomain.errorCode)

        // With the server stopped, initialize cannot reach it and answers -600.
        server.stop()
        assertEquals(-600, SdkHost.initialize(host, server).errorCode)
    }

    @Test
    fun googleLinkCheck_answersFromTheServersLinks() {
        SdkHost.initialize(host, server)
        // The answer is keyed by DeviceUtilsManager's deviceId, so adding that id to
        // googleLinkedDevices flips it to true.
        assertEquals(false, SdkHost.await(JoypleServerService::requestExistGoogleUser).content)
        server.googleLinkedDevices.add(com.galvano.platform.common.utils.DeviceUtilsManager.GetInstance().deviceId)
        assertEquals(true, SdkHost.await(JoypleServerService::requestExistGoogleUser).content)
    }

    @Test
    fun authorizationHeaderCarriesTheSlotsOfItsRequestType() {
        SdkHost.initialize(host, server)
        // Seeds access and refresh tokens so the header slots have values to carry.
        JoypleSession.instance.restoreSessionByTokenInfo("access", "refresh")
        fun header(type: HttpRequestType) = JoypleHttpRequest.Builder(server.url()).requestType(type).build().header
        val secret = SdkHost.CLIENT_SECRET

        // The layout is "Bearer secret:access:refresh:". AUTHORIZATION fills both token slots, API
        // only the access slot and COMMON neither, and the colons stay so each slot keeps its
        // position.
        assertEquals("Bearer $secret:access:refresh:", header(HttpRequestType.AUTHORIZATION)["Authorization"])
        assertEquals("Bearer $secret:access::", header(HttpRequestType.API)["Authorization"])
        assertEquals("Bearer $secret:::", header(HttpRequestType.COMMON)["Authorization"])
        // NONE sends no Authorization header but still sends Device-Info.
        assertNull(header(HttpRequestType.NONE)["Authorization"])
        assertTrue(header(HttpRequestType.NONE).containsKey("Device-Info"))
    }

    @Test
    fun statusCallbacksReachTheHostUntilRemoved() {
        val heard = mutableListOf<String>()
        // The callback records each status's value string; SURVEY_START's is "OnSurveyStart".
        val callback = JoypleStatusManager.IStatusCallback { heard += it.value }
        Joyple.Common.AddStatusCallback(callback)
        JoypleStatusManager.GetInstance().notityStatus(JoypleStatusManager.Status.SURVEY_START)
        // After removal, SURVEY_END is not heard, so only one value is recorded.
        Joyple.Common.RemoveStatusCallback(callback)
        JoypleStatusManager.GetInstance().notityStatus(JoypleStatusManager.Status.SURVEY_END)

        assertEquals(listOf("OnSurveyStart"), heard)
    }

    @Test
    fun dialogShowsItsTextsAndReportsConfirmAndCancel() {
        SdkHost.initialize(host, server)
        val heard = mutableListOf<String>()
        // No text is given to setPositiveButton, so the confirm button shows the default "OK".
        fun show(withCancel: Boolean) = JoypleDialog.Builder(host)
            .setTitle("Withdraw")
            .setMainContent("Delete the account?")
            .setPositiveButton { _, which -> heard += "positive $which" }
            .apply { if (withCancel) setNegativeButton("Keep") { _, which -> heard += "negative $which" } }
            .create().also { it.show() }
        fun text(dialog: JoypleDialog, id: String) = dialog.findViewById<TextView>(JR.id(id))

        val twoButtons = show(withCancel = true)
        assertTrue(twoButtons.isShowing)
        assertEquals("Withdraw", text(twoButtons, "joyple_dialog_title_txt").text)
        assertEquals("Delete the account?", text(twoButtons, "joyple_dialog_main_content_txt").text)
        // The two-button layout uses the confirm_2 and cancel_2 views.
        assertEquals("OK", text(twoButtons, "joyple_dialog_confirm_2_text").text)
        assertEquals("Keep", text(twoButtons, "joyple_dialog_cancel_2_text").text)
        // Compares the resource ids the backgrounds were made from, so the two-button confirm
        // looks like the one-button confirm.
        fun look(dialog: JoypleDialog, id: String) = dialog.findViewById<View>(JR.id(id)).background?.let { shadowOf(it).createdFromResId }
        assertEquals(look(twoButtons, "joyple_dialog_confirm_1_layout"), look(twoButtons, "joyple_dialog_confirm_2_bg"))
        // Cancel reports which 0 and dismisses the dialog.
        twoButtons.findViewById<View>(JR.id("joyple_dialog_cancel_2_btn")).performClick()
        assertFalse(twoButtons.isShowing)

        val oneButton = show(withCancel = false)
        assertEquals(View.GONE, oneButton.findViewById<View>(JR.id("joyple_dialog_confirm_2_layout")).visibility)
        // The single confirm reports which 1, giving the order negative then positive.
        oneButton.findViewById<View>(JR.id("joyple_dialog_confirm_1_btn")).performClick()

        assertEquals(listOf("negative 0", "positive 1"), heard)
    }

    private fun deliverScheme(callback: String?): JoypleResult<JSONObject>? {
        var delivered: JoypleResult<JSONObject>? = null
        JoypleSchemeManager.setSchemeListener { delivered = it }
        val uri = Uri.parse("galvanoplatform://callback" + (callback?.let { "?callback=" + Uri.encode(it) } ?: ""))
        val intent = Intent(Intent.ACTION_VIEW, uri).addCategory(Intent.CATEGORY_BROWSABLE)
        val resolved = host.packageManager.resolveActivity(intent, 0)!!
        assertEquals(JoypleSchemeActivity::class.java.name, resolved.activityInfo.name)
        Robolectric.buildActivity(JoypleSchemeActivity::class.java, intent).create()
        return delivered
    }

    /**
     * NO_WRAP keeps the encoding on one line with no trailing newline.
     */
    private fun base64(json: String) = Base64.encodeToString(json.toByteArray(), Base64.NO_WRAP)

    @Test
    fun schemeCallbackReachesTheListener() {
        // status 1 delivers the result object as content.
        val success = deliverScheme(base64("""{"status":1,"result":{"paymentKey":"pk-1"}}"""))!!
        assertEquals("pk-1", success.content!!.getString("paymentKey"))

        // status 0 delivers errorCode as the code and errorType as the message.
        val failure = deliverScheme(base64("""{"status":0,"error":{"errorCode":-3524,"errorType":"NOT_OWNED"}}"""))!!
        assertEquals(-3524, failure.errorCode)
        assertEquals("NOT_OWNED", failure.errorMessage)

        // A missing callback and one that cannot be decoded both answer -611.
        assertEquals(-611, deliverScheme(null)!!.errorCode)
        assertEquals(-611, deliverScheme("not base64 json")!!.errorCode)
    }

    @Test
    fun proxyActivityHandsResultsBackToItsListener() {
        val heard = mutableListOf<String>()
        val listener = object : JoypleProxyActivity.ActivityEventListener {
            override fun onCreate(activity: Activity, savedInstanceState: Bundle?) { heard += "create" }
            override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) { heard += "result $resultCode ${data?.action}" }
            override fun onNewIntent(intent: Intent) { heard += "new ${intent.action}" }
            override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) { heard += "permission ${grantResults.toList()}" }
            override fun onResume() {}
        }
        // RunJoypleActivity starts the proxy from host, and the intent it started is built into a
        // real activity with setup.
        fun proxy(intent: Intent?) = JoypleProxyActivity.RunJoypleActivity(host, intent, listener).let {
            Robolectric.buildActivity(JoypleProxyActivity::class.java, shadowOf(host).nextStartedActivity).setup()
        }

        // Given an intent, the proxy starts it for a result, passes the result on (-1 is
        // RESULT_OK), and finishes.
        val forResult = proxy(Intent("pick")).get()
        val started = shadowOf(forResult).nextStartedActivityForResult
        assertEquals("pick", started.intent.action)
        shadowOf(forResult).receiveResult(started.intent, Activity.RESULT_OK, Intent("picked"))
        assertTrue(forResult.isFinishing)

        // Given no intent, the proxy starts nothing; it relays a permission result and then
        // finishes.
        val forPermission = proxy(null).get()
        forPermission.onRequestPermissionsResult(7, arrayOf("p"), intArrayOf(0))
        assertTrue(forPermission.isFinishing)

        // A new intent is likewise relayed, and the proxy then finishes.
        val forNewIntent = proxy(null)
        forNewIntent.newIntent(Intent("back"))
        assertTrue(forNewIntent.get().isFinishing)

        // Each proxy reports create first and then exactly one event; onResume records nothing.
        assertEquals(listOf("create", "result -1 picked", "create", "permission [0]", "create", "new back"), heard)
    }
}
