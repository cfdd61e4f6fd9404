/*
 * Wraps a loaded ad for showing as an interstitial. show's callback hears success when the ad is
 * closed, or an error with the network's code and message when it cannot be shown.
 */
package com.galvano.platform.iaa.ad

import android.app.Activity
import com.galvano.platform.common.core.JoypleResult
import com.galvano.platform.stub.AdNetwork

/** A loaded interstitial; show reports success when the user closes it. */
class JoypleInterstitialAd(private val ad: AdNetwork.Ad) {
    fun show(activity: Activity, callback: (JoypleResult<Void?>) -> Unit) = ad.show(activity, object : AdNetwork.ShowListener {
        // Reward events are ignored for an interstitial.
        override fun onRewarded(type: String, amount: Int) {}
        override fun onClosed() = JoypleResult.onSuccess(callback)
        override fun onShowFailed(code: Int, message: String) = JoypleResult.onError(callback, code, message)
    })
}
