/*
 * Wraps a loaded ad for showing as a rewarded ad, noting during the show whether the reward was
 * given.
 */
package com.galvano.platform.iaa.ad

import android.app.Activity
import com.galvano.platform.common.core.JoypleResult
import com.galvano.platform.stub.AdNetwork

/** A loaded rewarded ad; show reports, when the user closes it, whether the reward was earned. */
class JoypleRewardedAd(private val ad: AdNetwork.Ad) {
    fun show(activity: Activity, callback: (JoypleResult<Boolean>) -> Unit) {
        // Local to each show, so every show starts as not earned.
        var earned = false
        ad.show(activity, object : AdNetwork.ShowListener {
            override fun onRewarded(type: String, amount: Int) { earned = true }
            // A close after onRewarded reports true; a close before any reward reports false.
            override fun onClosed() = JoypleResult.onSuccess(callback, earned)
            override fun onShowFailed(code: Int, message: String) = JoypleResult.onError(callback, code, message)
        })
    }
}
