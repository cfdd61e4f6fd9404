package com.galvano.platform.common.policy

import android.app.Activity
import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import com.galvano.platform.SdkHost
import com.galvano.platform.common.JoypleGameInfoManager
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

@RunWith(RobolectricTestRunner::class)
class PolicyTest {
    @get:Rule
    val compose = createEmptyComposeRule()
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
            shadowOf(proxy).receiveResult(screen, result.resultCode, result.resultData)
        }
        assertTrue(agreed!!.isSuccess)
        assertEquals("JP", JoypleGameInfoManager.GetInstance().userCountryCode)
        assertTrue(JoypleSharedPreferenceManager.getCommonPreferences(host).getBoolean("agreement", false))
    }

    @Test
    fun withoutPolicyDataTheScreenClosesWith15022() {
        val screen = Intent(host, PolicyAndCountryActivity::class.java).putExtra("type", "CountrySelect")
        ActivityScenario.launchActivityForResult<PolicyAndCountryActivity>(screen).use { scenario ->
            assertEquals(15022, scenario.result.resultCode)
            assertEquals(-611, scenario.result.resultData.getIntExtra("error_code", 0))
        }
    }
}
