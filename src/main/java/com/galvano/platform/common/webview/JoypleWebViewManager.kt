/*
 * Opens a page either in an external browser or in JoypleWebViewActivity and reports back through
 * a JoypleResult callback. For the in-app screen, the URL, full-screen flag, title and headers go
 * in as extras. That screen is started through JoypleProxyActivity, whose result listener ends the
 * call.
 */
package com.galvano.platform.common.webview

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.galvano.platform.common.core.JoypleProxyActivity
import com.galvano.platform.common.core.JoypleResult

/** Opens a page for the game or the SDK, in the SDK's web view or the browser. */
class JoypleWebViewManager private constructor() {

    companion object {
        /**
         * One shared instance, created when the companion object loads.
         */
        private val instance = JoypleWebViewManager()

        @JvmStatic
        fun GetInstance() = instance
    }

    /**
     * The callback hears success when the web view closes; a page opened in the browser reports
     * success once it is handed over.
     */
    fun showWebView(activity: Activity, isFullScreen: Boolean, isExternalBrowser: Boolean, url: String, title: String,
                    headers: MutableMap<String?, Any?>?, callback: (JoypleResult<Void?>) -> Unit) {
        if (isExternalBrowser) {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            // What happens in the browser afterwards is not followed.
            return JoypleResult.onSuccess(callback)
        }
        val headerBundle = Bundle()
        // Null keys are dropped and values are stored by toString, so {"n": 5} becomes "5", while
        // a null value stays null.
        headers?.forEach { (key, value) -> if (key != null) headerBundle.putString(key, value?.toString()) }
        val intent = Intent(activity, JoypleWebViewActivity::class.java)
            .putExtra(WebViewBaseActivity.WEBVIEW_URL_KEY, url)
            .putExtra(JoypleWebViewActivity.FULL_SCREEN_KEY, isFullScreen)
            .putExtra(JoypleWebViewActivity.TITLE_KEY, title)
            .putExtra(JoypleWebViewActivity.HEADERS_KEY, headerBundle)
        JoypleProxyActivity.RunJoypleActivity(activity, intent, object : JoypleProxyActivity.ActivityListenerOnActivityResult() {
            // The result code is not read, so a page timeout or a back press also reports success.
            override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) = JoypleResult.onSuccess(callback)
        })
    }
}
