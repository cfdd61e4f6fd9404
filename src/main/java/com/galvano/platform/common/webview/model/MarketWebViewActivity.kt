/*
 * Loads the payment URL, as a plain GET or as a POST of the "parmas" form, and listens on the
 * bridge. A payment_result action sets the screen's result from the page's data; any known action
 * then closes the screen. Unknown actions leave the page open.
 */
package com.galvano.platform.common.webview.model

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.webkit.JavascriptInterface
import com.galvano.platform.common.webview.WebViewBaseActivity
import com.galvano.platform.common.webview.iternal.JoypleWebActionData

/**
 * The payment page. The form in the bundle "parmas", if any, is posted to the page. The page ends
 * the payment through the "JoypleData" bridge: `payment_result` closes with result code 1 and the
 * extras success, error_code, error_type and payment_key; `webview_close` closes as a cancel.
 */
class MarketWebViewActivity : WebViewBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The base class has already finished this screen when the URL is empty.
        if (isFinishing) return
        init()
        mWebView.addJavascriptInterface(Bridge(), "JoypleData")
        val form = intent.getBundleExtra("parmas")
        if (form == null) {
            mWebView.loadUrl(mUrl)
        } else {
            // The form is sent as a URL-encoded body, in keySet order: {"a": "1 2", "b": null}
            // gives "a=1%202&b=".
            val body = Uri.Builder().apply { form.keySet().forEach { appendQueryParameter(it, form.getString(it).orEmpty()) } }.build().encodedQuery.orEmpty()
            mWebView.postUrl(mUrl, body.toByteArray())
        }
    }

    private inner class Bridge {
        @JavascriptInterface
        fun joypleResponse(response: String) {
            val action = JoypleWebActionData(response)
            // Bridge calls come on a WebView thread, so setResult and finish are posted to the
            // main thread.
            mWebViewHandler.post {
                if (action.actionType == JoypleWebActionData.eActionType.payment_result) {
                    // Missing fields take the opt defaults: false, 0, "" and "".
                    setResult(PAYMENT_RESULT, Intent()
                        .putExtra("success", action.data.optBoolean("success"))
                        .putExtra("error_code", action.data.optInt("error_code"))
                        .putExtra("error_type", action.data.optString("error_type"))
                        .putExtra("payment_key", action.data.optString("payment_key")))
                }
                // webview_close sets no result, so the caller gets Activity.RESULT_CANCELED; a
                // page timeout closes the screen the same way.
                if (action.actionType != JoypleWebActionData.eActionType.unknown) finish()
            }
        }
    }

    companion object {
        const val PAYMENT_RESULT = 1
    }
}
