/*
 * The contract of the in-app ad module: init, consent and privacy checks, loading interstitial and
 * rewarded ads, a mediation debugger, and ad-skip logging. Init, loads and the privacy form report
 * through callbacks with a JoypleResult; the consent queries answer at once.
 */
package com.galvano.platform.iaa

import android.app.Activity
import android.content.Context
import com.galvano.platform.common.core.JoypleResult
import com.galvano.platform.iaa.ad.JoypleInterstitialAd
import com.galvano.platform.iaa.ad.JoypleRewardedAd
import com.galvano.platform.iaa.model.AdNetworkAdapterStatus

/** The ad helper that JoypleIAAService loads by name and hands each call to. */
interface IJoypleIAAHelper {
    fun init(activity: Activity, callback: (JoypleResult<List<AdNetworkAdapterStatus>>) -> Unit)
    fun canRequestAds(): Boolean
    fun loadInterstitialAd(activity: Activity, joypleUnitId: String, callback: (JoypleResult<JoypleInterstitialAd>) -> Unit)
    fun loadRewardedAd(activity: Activity, joypleUnitId: String, callback: (JoypleResult<JoypleRewardedAd>) -> Unit)
    fun isPrivacyOptionsRequirement(): Boolean
    fun showPrivacyOptionsForm(activity: Activity, callback: (JoypleResult<Void>) -> Unit)
    /**
     * Returns Any? because the implementation gives null for a network it does not hold.
     */
    fun showMediationDebugger(context: Context, adNetworkType: AdNetworkType): Any?
    fun logAdSkipEvent(adSkipEventType: AdSkipEventType, placement: String): Any?
}
