/*
 * Checks AgeRangeManager.getAgeSignalAsync. A QA mode stored in the game's player prefs picks a
 * scripted answer, each answer tags the server user with age_range_state, and a game without age
 * verification gets the default AgeRange with no tag. setUp initializes against a new server; the
 * last test initializes again after turning age verification off.
 */
package com.galvano.platform.common.age

import android.app.Activity
import android.content.Context
import android.os.Looper
import com.galvano.platform.SdkHost
import com.galvano.platform.common.core.JoypleResult
import com.galvano.platform.stub.PlatformServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Locale
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class AgeRangeTest {
    private val server = PlatformServer(SdkHost.CLIENT_SECRET)
    private lateinit var game: Activity

    @Before
    fun setUp() {
        game = SdkHost.activity()
        SdkHost.initialize(game, server)
    }

    @After
    fun tearDown() = server.stop()

    /**
     * Writes the mode into the packageName + ".v2.playerprefs" file; commit is synchronous, so the
     * next request reads it.
     */
    private fun testMode(mode: String) = game.getSharedPreferences(game.packageName + ".v2.playerprefs", Context.MODE_PRIVATE)
        .edit().putString("joyple_sdk_qa_age_test_mode", mode).commit()

    /** Asks as the game does and lets the main thread deliver Play's answer. */
    private fun ageRange(): AgeRange {
        var answer: JoypleResult<AgeRange>? = null
        AgeRangeManager.getAgeSignalAsync(game, "user-7") { answer = it }
        // Up to 500 rounds of a 10 ms sleep plus a main-looper idle; if no answer arrives,
        // answer!! throws.
        repeat(500) { if (answer == null) { Thread.sleep(10); shadowOf(Looper.getMainLooper()).idle() } }
        return answer!!.content!!
    }

    @Test
    fun qaModesGiveTheirStatesAndTagTheUser() {
        testMode("SUPERVISED")
        assertEquals(AgeRange(UserState.SUPERVISED, 13, 17, null, "fake_teen_install_id"), ageRange())
        assertEquals("SUPERVISED", server.userTags["user-7"]!!["age_range_state"])

        // the approval date is for the server: UTC and Western digits, whatever the device's zone and language
        val (zone, language) = TimeZone.getDefault() to Locale.getDefault()
        // Seoul time and Arabic are set so that local-time or locale-digit formatting would show
        // in the date; both are restored in finally.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Seoul"))
        Locale.setDefault(Locale("ar"))
        try {
            testMode("SUPERVISED_APPROVAL_DENIED")
            assertEquals("2026-02-01T00:00:00Z", ageRange().getInfoJson().getString("most_recent_approval_date"))
        } finally {
            TimeZone.setDefault(zone)
            Locale.setDefault(language)
        }

        testMode("BRAZIL_ADULT")
        assertEquals(UserState.VERIFIED, ageRange().userState)
        testMode("BRAZIL_TEEN")
        assertEquals(UserState.DECLARED, ageRange().userState)
        testMode("UNKNOWN")
        assertEquals(UserState.UNKNOWN, ageRange().userState)
        assertEquals("UNKNOWN", server.userTags["user-7"]!!["age_range_state"])
    }

    @Test
    fun theDefaultPathOnGooglePlayGivesAnAgeRange() {
        // With no test mode set, the default AgeRange comes back and is still tagged UNKNOWN.
        assertEquals(AgeRange(), ageRange())
        assertEquals("UNKNOWN", server.userTags["user-7"]!!["age_range_state"])
    }

    @Test
    fun aGameWithoutAgeVerificationGetsTheDefaultAndSendsNoTag() {
        // Verification is turned off and the SDK initialized again, so even the VERIFIED mode
        // yields the default and sends no tag.
        server.ageVerification = false
        SdkHost.initialize(game, server)
        testMode("VERIFIED")
        assertEquals(AgeRange(), ageRange())
        assertNull(server.userTags["user-7"])
    }
}
