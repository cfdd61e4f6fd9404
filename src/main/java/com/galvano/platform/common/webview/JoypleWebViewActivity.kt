/*
 * A web screen for a given URL. JoypleWebViewManager passes the full-screen flag, the title and
 * extra request headers as intent extras. The page can close the screen only by sending a
 * webview_close action through the bridge; every other action is ignored.
 */
package com.galvano.platform.common.webview

import android.os.Bundle
import android.view.WindowManager
import android.webkit.JavascriptInterface
import com.galvano.platform.common.webview.iternal.JoypleWebActionData

/**
 * The web view that JoypleWebViewManager opens: the page, with the headers it was given, and the
 * "JoypleData" bridge through which the page closes it.
 */
class JoypleWebViewActivity : WebViewBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The base class finishes the screen when the URL is missing; in that case nothing is
        // built.
        if (isFinishing) return
        // Set before init, so the flag is in place before the content view is set.
        if (intent.getBooleanExtra(FULL_SCREEN_KEY, false)) window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        intent.getStringExtra(TITLE_KEY)?.takeIf { it.isNotEmpty() }?.let { title = it }
        init()
        mWebView.addJavascriptInterface(Bridge(), "JoypleData")
        val headers = intent.getBundleExtra(HEADERS_KEY)
        // Each header value is read as a string and a null value is sent as an empty header; a
        // missing bundle means no extra headers.
        mWebView.loadUrl(mUrl, headers?.keySet()?.associateWith { headers.getString(it).orEmpty() } ?: emptyMap())
    }

    private inner class Bridge {
        @JavascriptInterface
        fun joypleResponse(response: String) {
            val action = JoypleWebActionData(response)
            // Bridge calls arrive on a WebView thread, not the UI thread, so finish is posted to
            // the main handler.
            mWebViewHandler.post {
                if (action.actionType == JoypleWebActionData.eActionType.webview_close) finish()
            }
        }
    }

    companion object {
        const val FULL_SCREEN_KEY = "joyple_webview_full_screen"
        const val TITLE_KEY = "joyple_webview_title"
        const val HEADERS_KEY = "joyple_webview_headers"
    }
}
