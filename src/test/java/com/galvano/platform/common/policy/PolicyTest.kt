/*
 * Runs the policy and country screen against a local PlatformServer. Each test takes the intent
 * the SDK gave its proxy and launches PolicyAndCountryActivity from it with ActivityScenario, taps
 * through the Compose content, and returns the activity's result to the proxy. Returning that
 * result is what completes the SDK call. The sign-up helper covers both ways a first guest login
 * reaches the screen. It waits on a future, running main-thread work, until the login answers.
 */
package com.galvano.platform.common.policy

import android.app.Activity
import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import com.galvano.platform.Joyple
import com.galvano.platform.SdkHost
import com.galvano.platform.account.JoypleAuthInfo
import com.galvano.platform.account.JoypleAuthService
import com.galvano.platform.account.JoypleSession
import com.galvano.platform.account.JoypleUIInfo
import com.galvano.platform.account.JoypleUIType
import com.galvano.platform.common.JoypleGameInfoManager
import com.galvano.platform.common.JoypleStatusManager
import com.galvano.platform.common.core.AuthType
import com.galvano.platform.common.core.JoypleResult
import com.galvano.platform.common.core.JoypleSharedPreferenceManager
import com.galvano.platform.stub.PlatformServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class PolicyTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    /**
     * Every test gets its own server, which tearDown stops.
     */
    private val server = PlatformServer(SdkHost.CLIENT_SECRET)
    private val host = SdkHost.activity()

    @After
    fun tearDown() = server.stop()

    @Test
    fun thePlayerPicksACountryAndAgreesByPlaying() {
        SdkHost.initialize(host, server)
        var agreed: JoypleResult<Void?>? = null
        JoyplePolicyManager.GetInstance().showPolicyUI(host) { agreed = it }
        val (proxy, screen) = SdkHost.proxied(host)

        ActivityScenario.launchActivityForResult<PolicyAndCountryActivity>(screen).use { scenario ->
            compose.onNodeWithText("Play").performClick()
            compose.onNodeWithText("Select country or region").performClick()
            compose.onNodeWithText("Japan").performClick()
            compose.onNodeWithText("Play").performClick()
            val result = scenario.result
            assertEquals(Activity.RESULT_OK, result.resultCode)
            assertEquals("JP", result.resultData.getStringExtra("country"))
            // Handing the result to the proxy completes showPolicyUI, which then stores the
            // country code and saves the agreement preference.
            shadowOf(proxy).receiveResult(screen, result.resultCode, result.resultData)
        }
        assertTrue(agreed!!.isSuccess)
        assertEquals("JP", JoypleGameInfoManager.GetInstance().userCountryCode)
        assertTrue(JoypleSharedPreferenceManager.getCommonPreferences(host).getBoolean("agreement", false))
    }

    /**
     * A guest logs in for the first time, by the game's call or on the login screen, and the policy
     * screen comes up for [play]; the login's answer.
     */
    private fun signUpThroughThePolicyScreen(onLoginScreen: Boolean = false, play: (ActivityScenario<PolicyAndCountryActivity>) -> Unit): JoypleResult<*> {
        // These settings are placed on the server before initialize, so they are in effect when
        // the SDK starts.
        server.sdkSettings.put("policy_on_signup", true).put("policy_company", "Galvano")
        SdkHost.initialize(host, server)
        // Expiring the session makes the guest login that follows a first login.
        JoypleSession.instance.expires()
        val login = CompletableFuture<JoypleResult<*>>()
        fun policyScreen() {
            val (proxy, screen) = SdkHost.proxied(host)
            ActivityScenario.launchActivityForResult<PolicyAndCountryActivity>(screen).use { scenario ->
                play(scenario)
                shadowOf(proxy).receiveResult(screen, scenario.result.resultCode, scenario.result.resultData)
            }
        }
        if (onLoginScreen) {
            // The login screen is given a single guest button, which the Guest tap below finds.
            JoypleGameInfoManager.GetInstance().joypleAuthInfo = JoypleAuthInfo(null, listOf(JoypleUIInfo(AuthType.GUEST.loginType, "guest")))
            JoypleAuthService.instance.loginByUI(host, JoypleUIType.LOGIN_UI) { login.complete(it) }
            SdkHost.show(host, SdkHost.proxied(host)) { SdkHost.tap(compose, "Guest"); policyScreen() }
        } else {
            Joyple.Auth.LoginWithType(host, AuthType.GUEST) { login.complete(it) }
            policyScreen()
        }
        // Polls up to 2000 times, 10 ms apart, running main-thread work each round. get then waits
        // at most one more second and throws if the login never answered.
        repeat(2000) { if (!login.isDone) { Thread.sleep(10); SdkHost.idle() } }
        return login.get(1, TimeUnit.SECONDS)
    }

    @Test
    fun theGameHearsThePolicyFlowStartShowAndEndWhenThePlayerLeavesIt() {
        val heard = mutableListOf<String>()
        val status = JoypleStatusManager.IStatusCallback { heard += it.value }
        Joyple.Common.AddStatusCallback(status)
        try {
            // Pressing back on the policy screen ends the login with -521.
            assertEquals(-521, signUpThroughThePolicyScreen { it.onActivity { screen -> screen.onBackPressedDispatcher.onBackPressed() } }.errorCode)
        } finally {
            // Removed in finally, so a failed assertion does not leave the callback registered.
            Joyple.Common.RemoveStatusCallback(status)
        }
        assertEquals(listOf("OnPolicyStart", "OnPolicyShow", "OnPolicyEnd"), heard)
    }

    @Test
    fun aPlayerWhoAgreesToPushOnThePolicyScreenIsToldAtThatLogin() {
        // Built with the device's default time zone, in the same form the toast texts carry.
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(Date())
        // The same agreement flow runs once through the game's call and once through the login
        // screen.
        for (onLoginScreen in listOf(false, true)) {
            // Reset so each round checks only the toasts that round showed.
            ShadowToast.reset()
            assertTrue(signUpThroughThePolicyScreen(onLoginScreen) {
                compose.onNodeWithText("Select country or region").performClick()
                compose.onNodeWithText("Japan").performClick()
                compose.onNodeWithText("Play").performClick()
            }.isSuccess)
            SdkHost.idle()
            assertTrue(ShadowToast.showedToast("Galvano: you agreed to night-time push notifications ($today)."))
            assertTrue(ShadowToast.showedToast("Galvano: you agreed to advertising push notifications ($today)."))
            // both stay, shown in turn on the game's screen
            assertTrue(shadowOf(host.application).shownToasts.none { shadowOf(it).isCancelled })
        }
    }

    @Test
    fun withoutPolicyDataTheScreenClosesWith15022() {
        // Only the screen type is passed, with no policy data, and the screen answers 15022 with
        // -611.
        val screen = Intent(host, PolicyAndCountryActivity::class.java).putExtra("type", "CountrySelect")
        ActivityScenario.launchActivityForResult<PolicyAndCountryActivity>(screen).use { scenario ->
            assertEquals(15022, scenario.result.resultCode)
            assertEquals(-611, scenario.result.resultData.getIntExtra("error_code", 0))
        }
    }
}
