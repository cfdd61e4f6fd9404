/*
 * The single IJoypleIAAHelper. Init runs as a fixed chain: JoypleIAAUtils.settingTestMcc, UMP
 * consent info, the consent form if one is required, and then each ad network in turn, collecting
 * one status per network. Loads, app volume and the skip event all go to the AdMob entry, which
 * does the mediation; MAX is only started at init and can open its debugger. The consent queries
 * pass straight to JoypleUmpService.
 */
package com.galvano.platform.iaa

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.galvano.platform.common.JoypleGameInfoManager
import com.galvano.platform.common.core.JoypleResult
import com.galvano.platform.iaa.ad.JoypleInterstitialAd
import com.galvano.platform.iaa.ad.JoypleRewardedAd
import com.galvano.platform.iaa.model.AdNetworkAdapterStatus
import com.galvano.platform.stub.AdNetwork
import com.galvano.platform.ump.JoypleUmpService

/**
 * The ad helper that JoypleIAAService loads by name. Init asks for consent through UMP, then starts
 * each ad network; ads load through the AdMob mediation.
 */
class JoypleIAAImpl private constructor() : IJoypleIAAHelper {
    /**
     * A linked map keeps insertion order, so init starts AdMob before MAX and reports their
     * statuses in that order.
     */
    private val networks = linkedMapOf(
        AdNetworkType.ADMOB to AdNetwork("AdMob", "ca-app-pub-\\d{16}/\\d{10}", "ca-app-pub-0000000000000000/0000000000"),
        AdNetworkType.MAX to AdNetwork("MAX", "[0-9a-f]{16}", "0000000000000000"))
    /**
     * ADMOB is always in the map, so getValue always finds it.
     */
    private val mediation get() = networks.getValue(AdNetworkType.ADMOB)
    private val ump get() = JoypleUmpService.Instance

    companion object {
        /**
         * Created once, on the first getInstance call.
         */
        private val instance by lazy { JoypleIAAImpl() }

        @JvmStatic
        fun getInstance(): IJoypleIAAHelper = instance
    }

    override fun init(activity: Activity, callback: (JoypleResult<List<AdNetworkAdapterStatus>>) -> Unit) {
        JoypleIAAUtils.settingTestMcc(activity)
        // If either consent step fails, its result is passed on as the error and no network is
        // started.
        ump.init(activity) { info ->
            if (!info.isSuccess) return@init JoypleResult.onError(callback, info)
            ump.showConsentFormIfRequired(activity) { form ->
                if (!form.isSuccess) return@showConsentFormIfRequired JoypleResult.onError(callback, form)
                initNetworks(activity, networks.keys.toList(), emptyList(), callback)
            }
        }
    }

    private fun initNetworks(activity: Activity, pending: List<AdNetworkType>, statuses: List<AdNetworkAdapterStatus>,
                             callback: (JoypleResult<List<AdNetworkAdapterStatus>>) -> Unit) {
        // The recursion ends when no network is left, and then all collected statuses are returned
        // as success.
        val type = pending.firstOrNull() ?: return JoypleResult.onSuccess(callback, statuses)
        // A QA setting can mark a network as failed without starting it, and init still goes on to
        // the next network.
        if (JoypleIAAUtils.enableTestInitFail(activity, type)) {
            return initNetworks(activity, pending.drop(1), statuses + AdNetworkAdapterStatus(type, false, "Init failure set for QA"), callback)
        }
        // For [ADMOB, MAX], AdMob's callback calls this again with [MAX] and one status; MAX's
        // callback then reaches the empty list, and success carries both statuses. A network that
        // is not ready still counts, so init never fails here.
        networks.getValue(type).initialize(activity) { ready, description ->
            initNetworks(activity, pending.drop(1), statuses + AdNetworkAdapterStatus(type, ready, description), callback)
        }
    }

    override fun canRequestAds(): Boolean = ump.canRequestAds()

    override fun loadInterstitialAd(activity: Activity, joypleUnitId: String, callback: (JoypleResult<JoypleInterstitialAd>) -> Unit) =
        load(activity, joypleUnitId, false, callback) { JoypleInterstitialAd(it) }

    override fun loadRewardedAd(activity: Activity, joypleUnitId: String, callback: (JoypleResult<JoypleRewardedAd>) -> Unit) =
        load(activity, joypleUnitId, true, callback) { JoypleRewardedAd(it) }

    private fun <T> load(activity: Activity, joypleUnitId: String, rewarded: Boolean, callback: (JoypleResult<T>) -> Unit, wrap: (AdNetwork.Ad) -> T) {
        // In test mode, the mediation's test unit replaces the game's unit id.
        val unitId = if (JoypleIAAUtils.enableDefaultAdTest(activity)) mediation.testUnitId else joypleUnitId
        // The volume is set before each load, so a change in the game setting applies to the next
        // ad.
        mediation.setAppVolume(JoypleGameInfoManager.GetInstance().getIAAVolume())
        mediation.load(activity, unitId, rewarded, object : AdNetwork.LoadListener {
            override fun onLoaded(ad: AdNetwork.Ad) = JoypleResult.onSuccess(callback, wrap(ad))
            override fun onFailed(code: Int, message: String) = JoypleResult.onError(callback, code, message)
        })
    }

    override fun isPrivacyOptionsRequirement(): Boolean = ump.isPrivacyOptionsRequirement()

    override fun showPrivacyOptionsForm(activity: Activity, callback: (JoypleResult<Void>) -> Unit) =
        ump.showPrivacyOptionsForm(activity) {
            if (it.isSuccess) JoypleResult.onSuccess(callback) else JoypleResult.onError(callback, it)
        }

    /**
     * Returns null when the type is not in the map.
     */
    override fun showMediationDebugger(context: Context, adNetworkType: AdNetworkType): Any? = networks[adNetworkType]?.openDebugger(context)

    override fun logAdSkipEvent(adSkipEventType: AdSkipEventType, placement: String): Any? =
        mediation.logEvent("ad_skip", Bundle().apply {
            // The event carries the skip type's typeValue, not its ordinal.
            putInt("type", adSkipEventType.typeValue)
            putString("placement", placement)
        })
}
