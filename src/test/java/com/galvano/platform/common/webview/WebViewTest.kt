/*
 * Checks the web view screen. ShowWebview opens its page through the proxy, and the call reports
 * success once the page's script bridge asks to close and the proxy gets the screen's result. A
 * first page that never finishes loading closes the screen after PAGE_TIMEOUT_MS.
 */
package com.galvano.platform.common.webview

import android.app.Activity
import android.content.Intent
import android.os.Looper
import com.galvano.platform.Joyple
import com.galvano.platform.SdkHost
import com.galvano.platform.common.core.JoypleProxyActivity
import com.galvano.platform.common.core.JoypleResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class WebViewTest {
    private val host = SdkHost.activity()

    @Test
    fun showWebviewOpensThePageAndReportsClosing() {
        var closed: JoypleResult<Void>? = null
        Joyple.Common.ShowWebview(host, "https://policy.example/service") { closed = it }
        // ShowWebview starts the proxy, and the proxy starts JoypleWebViewActivity for a result.
        val proxy = Robolectric.buildActivity(JoypleProxyActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        val opened: Intent = shadowOf(proxy).nextStartedActivityForResult.intent
        val page = Robolectric.buildActivity(JoypleWebViewActivity::class.java, opened).setup().get()
        val web = shadowOf(SdkHost.webView(page))
        assertEquals("https://policy.example/service", web.lastLoadedUrl)

        val bridge = web.getJavascriptInterface("JoypleData")
        // Calls joypleResponse by reflection, as the page's JavaScript would, with a close action.
        bridge.javaClass.getMethod("joypleResponse", String::class.java).apply { isAccessible = true }
            .invoke(bridge, """{"action":"webview_close"}""")
        // The close is handled on the main looper, so the looper runs before isFinishing is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(page.isFinishing)
        // The callback answers only after the proxy receives the web screen's result.
        shadowOf(proxy).receiveResult(opened, Activity.RESULT_CANCELED, null)
        assertTrue(closed!!.isSuccess)
    }

    @Test
    fun aFirstPageThatNeverLoadsClosesTheScreen() {
        val opened = Intent(host, JoypleWebViewActivity::class.java).putExtra(WebViewBaseActivity.WEBVIEW_URL_KEY, "https://slow.example")
        val page = Robolectric.buildActivity(JoypleWebViewActivity::class.java, opened).setup().get()
        // After half the timeout the screen is still open; the second half brings the clock to the
        // full PAGE_TIMEOUT_MS, and the screen finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(WebViewBaseActivity.PAGE_TIMEOUT_MS / 2))
        assertFalse(page.isFinishing)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(WebViewBaseActivity.PAGE_TIMEOUT_MS / 2))
        assertTrue(page.isFinishing)
    }
}
