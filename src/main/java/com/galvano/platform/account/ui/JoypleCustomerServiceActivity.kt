/*
 * Opens the account server's "/v2/cs" page through the shared web-view base. onCreate puts the URL
 * into the intent, sets up the view and adds the "JoypleData" bridge. It then posts the seven
 * intent extras to the page as a URL-encoded form. The page closes the screen by calling
 * joypleResponse with a webview_close action.
 */
package com.galvano.platform.account.ui

import android.net.Uri
import android.os.Bundle
import android.webkit.JavascriptInterface
import com.galvano.platform.common.server.JoypleServer
import com.galvano.platform.common.webview.WebViewBaseActivity
import com.galvano.platform.common.webview.iternal.JoypleWebActionData

/**
 * The customer-service page of the account server, posted the player's details that it was opened
 * with (uid, client_secret, lan, mcc, nickname, server, user_fields); the page closes it through the
 * "JoypleData" bridge, and so does back.
 */
class JoypleCustomerServiceActivity : WebViewBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // Put into the intent before super.onCreate and init run; mUrl, which the form is posted
        // to, is not assigned in this class.
        intent.putExtra(WEBVIEW_URL_KEY, JoypleServer.getInstance().accountServerUrl + "/v2/cs")
        super.onCreate(savedInstanceState)
        init()
        mWebView.addJavascriptInterface(Bridge(), "JoypleData")
        val form = Uri.Builder()
        // Every field is sent, and a missing extra goes as an empty value. Uri.Builder
        // percent-encodes each one, giving a body like uid=7&client_secret=&lan=en.
        FIELDS.forEach { form.appendQueryParameter(it, intent.getStringExtra(it).orEmpty()) }
        mWebView.postUrl(mUrl, form.build().encodedQuery.orEmpty().toByteArray())
    }

    private inner class Bridge {
        @JavascriptInterface
        fun joypleResponse(response: String) {
            // JavaScript bridge methods run on a WebView background thread, so finish is posted to
            // the handler. Any action other than webview_close is ignored.
            if (JoypleWebActionData(response).actionType == JoypleWebActionData.eActionType.webview_close) mWebViewHandler.post { finish() }
        }
    }

    companion object {
        private val FIELDS = listOf("uid", "client_secret", "lan", "mcc", "nickname", "server", "user_fields")
    }
}
