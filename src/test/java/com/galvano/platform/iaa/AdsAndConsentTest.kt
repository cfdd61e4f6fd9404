/*
 * Tests ad network start-up, loading and showing ads, and the consent flow through
 * JoypleIAAService and JoypleUmpService. Calls answer through callbacks, sometimes after posted
 * main-thread work. The result helper therefore runs the looper until the callback fires. Consent
 * and privacy forms appear as alert dialogs whose positive button answerForm taps. Ads appear as
 * dialogs closed by their Close button. setUp supplies game and user info, and tearDown clears any
 * MCC a test forced.
 */
package com.galvano.platform.iaa

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.os.Looper
import android.telephony.TelephonyManager
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.galvano.platform.SdkHost
import com.galvano.platform.common.JoypleGameInfoManager
import com.galvano.platform.common.core.JoypleResult
import com.galvano.platform.common.core.Market
import com.galvano.platform.common.server.Server
import com.galvano.platform.common.utils.DeviceUtilsManager
import com.galvano.platform.iaa.ad.JoypleInterstitialAd
import com.galvano.platform.iaa.ad.JoypleRewardedAd
import com.galvano.platform.iaa.model.AdNetworkAdapterStatus
import com.galvano.platform.stub.AdNetwork
import com.galvano.platform.ump.JoypleUmpService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AdsAndConsentTest {
    private lateinit var activity: Activity
    /**
     * Read through a getter so each use reaches the current Instance.
     */
    private val service get() = JoypleIAAService.Instance

    @Before
    fun setUp() {
        activity = SdkHost.activity()
        JoypleGameInfoManager.GetInstance().setGameInfo(activity, SdkHost.GAME_CODE, SdkHost.CLIENT_SECRET, "1.0.0", Market.GOOGLE, Server("http://127.0.0.1"))
        // Supplies the two user values that the load checks test for null and empty.
        JoypleGameInfoManager.GetInstance().setUserInfo("user-1", "hero@server-1")
    }

    @After
    fun tearDown() = DeviceUtilsManager.GetInstance().setTestMcc("")

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs [call] and lets the main thread work until its callback has answered. */
    private fun <T> result(call: ((JoypleResult<T>) -> Unit) -> Unit): JoypleResult<T> {
        var answer: JoypleResult<T>? = null
        call { answer = it }
        // Idles at most 20 times and stops as soon as an answer has arrived; answer!! then throws
        // if none ever came.
        repeat(20) { if (answer == null) idle() }
        return answer!!
    }

    /**
     * Sets the network country to "de", which these tests treat as inside the consent region.
     */
    private fun inConsentRegion() = shadowOf(activity.getSystemService(TelephonyManager::class.java)).setNetworkCountryIso("de")

    private fun answerForm() {
        idle()
        // Idles first so the form dialog is showing, taps its positive button, then idles again so
        // the answer is delivered.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
    }

    private fun views(view: View): List<View> = listOf(view) + ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { views(group.getChildAt(it)) } } ?: emptyList())

    private fun texts(dialog: Dialog) = views(dialog.window!!.decorView).filterIsInstance<TextView>().map { it.text.toString() }

    private fun closeAd() {
        // Finds the ad dialog's Close button among all its views; first throws if there is none.
        views(ShadowDialog.getLatestDialog().window!!.decorView).filterIsInstance<Button>().first { it.text == "Close" }.performClick()
        idle()
    }

    @Test
    fun initReportsEachNetworkAndRefusesARepeatOrNoActivity() {
        // Without an activity, init answers -601 straight away.
        assertEquals(-601, result<List<AdNetworkAdapterStatus>> { service.init(null, it) }.errorCode)
        var first: JoypleResult<List<AdNetworkAdapterStatus>>? = null
        // This first init is left pending, so the second call arrives while it is under way and
        // answers -5017.
        service.init(activity) { first = it }
        assertEquals(-5017, result<List<AdNetworkAdapterStatus>> { service.init(activity, it) }.errorCode)
        repeat(20) { if (first == null) idle() }
        // The statuses come back in the order ADMOB, then MAX, both ready.
        assertEquals(listOf(AdNetworkType.ADMOB to true, AdNetworkType.MAX to true), first!!.content!!.map { it.adNetworkType to it.isReady })
        assertTrue(service.canRequestAds())
    }

    @Test
    fun adsLoadAndShowOnceAndARewardComesAfterWatching() {
        result<List<AdNetworkAdapterStatus>> { service.init(activity, it) }
        val interstitial = result<JoypleInterstitialAd> { service.loadInterstitialAd(activity, ADMOB_UNIT, it) }.content!!
        var closed: JoypleResult<Void?>? = null
        interstitial.show(activity) { closed = it }
        assertTrue(texts(ShadowDialog.getLatestDialog()).contains("AdMob test ad $ADMOB_UNIT"))
        closeAd()
        assertTrue(closed!!.isSuccess)
        // Showing the same interstitial a second time answers ERROR_ALREADY_SHOWN.
        assertEquals(AdNetwork.ERROR_ALREADY_SHOWN, result<Void?> { interstitial.show(activity, it) }.errorCode)

        val rewarded = result<JoypleRewardedAd> { service.loadRewardedAd(activity, ADMOB_UNIT, it) }.content!!
        var earned: JoypleResult<Boolean>? = null
        rewarded.show(activity) { earned = it }
        // Moves the clock by REWARD_AFTER_MS before closing, so the reward is earned and earned
        // holds true.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AdNetwork.REWARD_AFTER_MS))
        closeAd()
        assertEquals(true, earned!!.content)

        assertEquals(AdNetwork.ERROR_INVALID_UNIT, result<JoypleInterstitialAd> { service.loadInterstitialAd(activity, "unit-7", it) }.errorCode)
    }

    @Test
    fun loadChecksGiveTheirCodesInOrder() {
        // A new service, not the shared Instance, so it has never been initialised.
        val fresh = JoypleIAAService()
        assertEquals(-5000, result<JoypleRewardedAd> { fresh.loadRewardedAd(null, ADMOB_UNIT, it) }.errorCode)
        // A null activity is reported as -5000 before the missing init is reported as -5012; the
        // privacy form gives the same -5012.
        assertEquals(-5012, result<JoypleRewardedAd> { fresh.loadRewardedAd(activity, ADMOB_UNIT, it) }.errorCode)
        assertEquals(-5012, result<Void> { fresh.showPrivacyOptionsForm(activity, it) }.errorCode)
        result<List<AdNetworkAdapterStatus>> { fresh.init(activity, it) }
        // After init the checks run in order: an empty unit gives -5001, a null user -5002, and an
        // empty second user value -5003. Only with both values set does the load succeed.
        assertEquals(-5001, result<JoypleInterstitialAd> { fresh.loadInterstitialAd(activity, "", it) }.errorCode)
        fresh.setUserInfo(null, null)
        assertEquals(-5002, result<JoypleInterstitialAd> { fresh.loadInterstitialAd(activity, ADMOB_UNIT, it) }.errorCode)
        fresh.setUserInfo("user-1", "")
        assertEquals(-5003, result<JoypleInterstitialAd> { fresh.loadInterstitialAd(activity, ADMOB_UNIT, it) }.errorCode)
        fresh.setUserInfo("user-1", "hero@server-1")
        assertTrue(result<JoypleInterstitialAd> { fresh.loadInterstitialAd(activity, ADMOB_UNIT, it) }.isSuccess)
    }

    @Test
    fun privacyOptionsDebuggerAndAdSkipEvent() {
        inConsentRegion()
        var initialized: JoypleResult<List<AdNetworkAdapterStatus>>? = null
        service.init(activity) { initialized = it }
        answerForm()
        repeat(20) { if (initialized == null) idle() }
        assertTrue(initialized!!.isSuccess)
        assertTrue(service.isPrivacyOptionsRequirement())
        var privacy: JoypleResult<Void>? = null
        service.showPrivacyOptionsForm(activity) { privacy = it }
        answerForm()
        assertTrue(privacy!!.isSuccess)

        // For MAX the debugger is a dialog; for JOYPLE the call returns null.
        val debugger = service.showMediationDebugger(activity, AdNetworkType.MAX) as Dialog
        assertTrue(texts(debugger).contains("MAX: initialized"))
        assertNull(service.showMediationDebugger(activity, AdNetworkType.JOYPLE))
        service.logAdSkipEvent(AdSkipEventType.AD_SKIP_BY_ITEM, "stage-clear")
        // The skip event is logged through AdMob, and the placement appears in the event text.
        assertTrue(AdNetwork.events.last().startsWith("AdMob ad_skip"))
        assertTrue(AdNetwork.events.last().contains("placement=stage-clear"))
    }

    @Test
    fun consentFormShowsOnlyWhereRequired() {
        // A new instance, built before the network country is set, so no consent is required and
        // ads can be requested.
        val outside = JoypleUmpService()
        assertTrue(outside.canRequestAds())
        assertTrue(result<Void?> { outside.init(activity, it) }.isSuccess)
        assertTrue(result<Void?> { outside.showConsentFormIfRequired(activity, it) }.isSuccess)
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        assertFalse(outside.isPrivacyOptionsRequirement())
        // Outside the consent region the privacy options form answers with error code 3.
        assertEquals(3, result<Void?> { outside.showPrivacyOptionsForm(activity, it) }.errorCode)

        inConsentRegion()
        val inside = JoypleUmpService.Instance
        assertTrue(result<Void?> { inside.init(activity, it) }.isSuccess)
        assertFalse(inside.canRequestAds())
        var consent: JoypleResult<Void?>? = null
        inside.showConsentFormIfRequired(activity) { consent = it }
        answerForm()
        assertTrue(consent!!.isSuccess)
        assertTrue(inside.canRequestAds())
        assertTrue(inside.isPrivacyOptionsRequirement())
    }

    @Test
    fun qaSwitchesFailAnInitUseTheTestAdAndSetTheMcc() {
        // QA switches are read from the player-prefs file named after the package, with each value
        // stored as the string "true" or as the MCC.
        activity.getSharedPreferences(activity.packageName + ".v2.playerprefs", Context.MODE_PRIVATE).edit()
            .putString("joyple_sdk_qa_iaa_test_init_fail_max", "true")
            .putString("joyple_sdk_qa_iaa_default_ad", "true")
            .putString("joyple_sdk_qa_iaa_country_mcc", "262").commit()
        val statuses = result<List<AdNetworkAdapterStatus>> { service.init(activity, it) }.content!!
        // The MAX failure switch leaves the second status not ready, while the first stays ready.
        assertEquals(listOf(true, false), statuses.map { it.isReady })
        assertEquals("262", DeviceUtilsManager.GetInstance().getMcc())
        // With the default-ad switch on, "unit-7", which otherwise fails with ERROR_INVALID_UNIT,
        // loads successfully.
        assertTrue(result<JoypleInterstitialAd> { service.loadInterstitialAd(activity, "unit-7", it) }.isSuccess)
    }

    companion object {
        const val ADMOB_UNIT = "ca-app-pub-1234567890123456/1234567890"
    }
}
