/*
 * Runs the Apple sign-in web page and hands its result back to the caller. The page is loaded by
 * POSTing a form-encoded body with `login_type` and `client_secret` to `mUrl`. A JavaScript bridge
 * named "Signinwithapple" receives the result string. When that string has exactly two non-empty
 * colon-separated parts, it is returned as the "Token" extra with result code
 * `AuthType.APPLE.loginType`; otherwise the activity simply finishes.
 */
package com.galvano.platform.idp.apple

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.webkit.JavascriptInterface
import com.galvano.platform.common.JoypleGameInfoManager
import com.galvano.platform.common.core.AuthType
import com.galvano.platform.common.webview.WebViewBaseActivity
import java.io.UnsupportedEncodingException
import java.net.URLEncoder

class AppleWebViewActivity : WebViewBaseActivity() {
	public override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// If the base `onCreate` already started finishing, skip initialisation and page loading.
		if (isFinishing) {
			return
		}
		super.init()
		startWebView()
	}
	
	override fun onFirstPageFinished() {
		hideProgress()
		stopTimeTask()
	}
	
	private fun startWebView() {
		mWebView.addJavascriptInterface(AppleAndroidBridge(), "Signinwithapple")
		mWebView.postUrl(mUrl, webViewData.toByteArray())
	}
	
	private inner class AppleAndroidBridge {
		@JavascriptInterface
		fun setMessage(resultLink: String?) {
			// `JavascriptInterface` methods are invoked off the UI thread, so the work is posted
			// to the handler before touching the activity or WebView.
			mWebViewHandler.post(
				Runnable {
					
					if (resultLink == null) {
						doWebviewClose()
						return@Runnable
					}
					
					// Trailing empty parts are dropped, so "abc:xyz" gives two parts while "abc:"
					// gives only ["abc"] and fails the check below.
					val params = resultLink.split(":").dropLastWhile { it.isEmpty() }.toTypedArray()
					
					if (params.size == 2 && !TextUtils.isEmpty(params[0]) && !TextUtils.isEmpty(params[1])) {
						val resultIntent: Intent = Intent()
						resultIntent.putExtra("Token", resultLink)
						setResult(AuthType.APPLE.loginType, resultIntent)
					}
					
					// Reached on both success and failure; without a prior `setResult` the caller
					// sees a non-Apple result code.
					doWebviewClose()
				}
			)
		}
	}

	private fun doWebviewClose() {
		mWebView?.clearCache(true)
		finish()
	}
	
	private val webViewData: String
		get() {
			val builder: StringBuilder = StringBuilder()
			try {
				builder.append("login_type="
					+ URLEncoder.encode(AuthType.APPLE.loginType.toString(), "UTF-8")
					+ "&client_secret="
					+ URLEncoder.encode(JoypleGameInfoManager.GetInstance().clientSecret, "UTF-8"))
				
			} catch (e: UnsupportedEncodingException) {
				e.printStackTrace()
			}
			
			return builder.toString()
		}
}
