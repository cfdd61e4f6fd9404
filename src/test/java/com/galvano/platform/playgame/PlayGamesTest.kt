/*
 * Tests the Play Games service by driving `JoypleGooglePlayGameService` against a `PlayGames`
 * object whose static fields the tests set beforehand and read afterwards. The tests cover
 * sign-in, achievement progress, leaderboard scores and the leaderboard page, the server auth code
 * and PC input mapping. Each test starts from a fresh `PlatformServer` passed to
 * `SdkHost.initialize`, with the shared `PlayGames` state cleared first. Answers reach the tests
 * on Robolectric's main looper, so the helpers `result` and `blocking` poll while idling that
 * looper until the answer arrives.
 */
package com.galvano.platform.playgame

import android.app.Activity
import android.os.Looper
import com.galvano.platform.SdkHost
import com.galvano.platform.common.core.JoypleResult
import com.galvano.platform.stub.PlatformServer
import com.google.android.gms.games.PlayGames
import com.google.android.gms.games.achievement.Achievement
import com.google.android.libraries.play.games.inputmapping.Input
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CompletableFuture

@RunWith(RobolectricTestRunner::class)
class PlayGamesTest {
    /**
     * Built with the same client secret `SdkHost` uses, and stopped after every test.
     */
    private val server = PlatformServer(SdkHost.CLIENT_SECRET)
    private lateinit var game: Activity
    /**
     * A getter, so every use reads the current singleton rather than one captured when the test
     * object was built.
     */
    private val service get() = JoypleGooglePlayGameService.instance

    @Before
    fun setUp() {
        game = SdkHost.activity()
        SdkHost.initialize(game, server)
        // `PlayGames` keeps its state in static fields that outlive a test, so each one is reset
        // here; with `signInAnswer` null, a login fails.
        PlayGames.signedInPlayer = null
        PlayGames.signInAnswer = null
        PlayGames.achievements.clear()
        PlayGames.scores.clear()
    }

    @After
    fun tearDown() = server.stop()

    /**
     * Runs every task queued on the main looper, which is where callbacks and posted answers are
     * delivered.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs a call that answers through a callback, letting the main thread deliver Play Games' answers. */
    private fun <T> result(call: ((JoypleResult<T>) -> Unit) -> Unit): JoypleResult<T> {
        // Polls up to 500 times at 10 ms, about five seconds; if no answer arrives by then,
        // `answer!!` fails the test with a `NullPointerException`.
        var answer: JoypleResult<T>? = null
        call { answer = it }
        repeat(500) { if (answer == null) { Thread.sleep(10); idle() } }
        return answer!!
    }

    /** Runs a blocking call off the main thread, as the SDK's jobs do. */
    private fun <T> blocking(call: () -> T): T {
        // `supplyAsync` runs the call on the common pool, so this thread stays free to idle the
        // main looper the call may be waiting on.
        val answer = CompletableFuture.supplyAsync(call)
        repeat(500) { if (!answer.isDone) { Thread.sleep(10); idle() } }
        // Rethrows any exception from the call, wrapped in an `ExecutionException`.
        return answer.get()
    }

    private fun signIn(player: String) {
        PlayGames.signInAnswer = player
        assertTrue(result<Void> { service.login(game, it) }.isSuccess)
    }

    @Test
    fun signInTakesThePlayerTheHostAnswersOrReportsTheCancel() {
        // With no sign-in answer set, login reports error -535.
        assertEquals(-535, result<Void> { service.login(game, it) }.errorCode)
        signIn("player-1")
        assertTrue(service.isLoginIn)
        // `requestLoginStateByPGS` blocks, so it runs off the main thread.
        assertEquals(true, blocking { service.requestLoginStateByPGS(game) }.content)
        assertEquals("player-1", PlayGames.signedInPlayer)
    }

    @Test
    fun achievementsKeepTheirStepsAndUnlockAtAHundred() {
        PlayGames.defineAchievement("ach-steps", Achievement.TYPE_INCREMENTAL, 10)
        PlayGames.defineAchievement("ach-win", Achievement.TYPE_STANDARD, 0)
        signIn("player-1")
        fun report(id: String, progress: Double) = result<Void> { service.reportProgress(game, id, progress, it) }
        // Progress is a percentage of the achievement's 10 steps, and 96% gives 9.6 steps, which
        // is stored as 9.
        assertTrue(report("ach-steps", 96.0).isSuccess)
        assertEquals(9, PlayGames.achievements["ach-steps"]!!.currentSteps)
        assertTrue(report("ach-steps", 100.0).isSuccess)
        assertEquals(Achievement.STATE_UNLOCKED, PlayGames.achievements["ach-steps"]!!.state)
        // A standard achievement below 100% is refused with -538, and an unknown id gets the same
        // code below.
        assertEquals(-538, report("ach-win", 50.0).errorCode)
        assertTrue(report("ach-win", 100.0).isSuccess)
        assertEquals(Achievement.STATE_UNLOCKED, PlayGames.achievements["ach-win"]!!.state)
        assertEquals(-538, report("ach-unknown", 100.0).errorCode)
    }

    @Test
    fun leaderboardsTakeScoresAndShowTheirPage() {
        signIn("player-1")
        // `reportScore` has no callback, so the test waits a fixed 100 × 5 ms; of the two scores,
        // the higher one (120) is kept.
        service.reportScore(game, 120, "lb-1")
        service.reportScore(game, 90, "lb-1")
        repeat(100) { Thread.sleep(5); idle() }
        assertEquals(120L, PlayGames.scores["lb-1"])

        fun showPage(resultCode: Int): JoypleResult<Void> {
            var answer: JoypleResult<Void>? = null
            // Drains intents started earlier, so the next started activity is the page this call
            // opens.
            while (shadowOf(game).nextStartedActivity != null) continue
            service.showLeaderboardByUI(game, "lb-1") { answer = it }
            val (proxy, page) = SdkHost.proxied(game)
            assertEquals("lb-1", page.getStringExtra("leaderboard_id"))
            // A cancelled page counts as success, while result code 10001 comes back as -538.
            shadowOf(proxy).receiveResult(page, resultCode, null)
            repeat(500) { if (answer == null) { Thread.sleep(10); idle() } }
            return answer!!
        }
        assertTrue(showPage(Activity.RESULT_CANCELED).isSuccess)
        assertEquals(-538, showPage(10001).errorCode)
    }

    @Test
    fun theServerAuthCodeIsForTheGamesGoogleClient() {
        signIn("player-1")
        // Without a GOOGLE auth provider from the server, the request fails with -533.
        assertEquals(-533, blocking { service.requestServerAuthCode(game) }.errorCode)
        server.authProviders = JSONObject().put("GOOGLE", JSONObject().put("id", "web-client-1"))
        // Re-initializes so the SDK reads the new auth providers; the code then joins the
        // provider's client id and the player.
        SdkHost.initialize(game, server)
        assertEquals("auth-code:web-client-1:player-1", blocking { service.requestServerAuthCode(game) }.content)
    }

    @Test
    fun controlsAreMappedOnPcOnly() {
        val groups = listOf(GoogleInputGroup(JSONObject().put("group_label", "Move").put("input_actions", JSONArray()
            .put(JSONObject().put("action_label", "Jump").put("unique_id", 7).put("key_events", JSONArray().put(62)).put("mouse_events", JSONArray())))))
        service.setInputKeyMapping(game, groups)
        // Without the `HPE_EXPERIENCE` system feature, no input map provider is set.
        assertNull(Input.getInputMappingClient(game).inputMappingProvider)

        shadowOf(game.packageManager).setSystemFeature("com.google.android.play.feature.HPE_EXPERIENCE", true)
        service.setInputKeyMapping(game, groups)
        // The provider is set asynchronously once the feature is present, so the test polls for
        // it.
        repeat(100) { if (Input.getInputMappingClient(game).inputMappingProvider == null) { Thread.sleep(10); idle() } }
        val map = Input.getInputMappingClient(game).inputMappingProvider.onProvideInputMap()
        val jump = map.inputGroups.single().inputActions.single()
        // The group label, action label, unique id (now a `Long`) and key event 62 all survive the
        // conversion from JSON.
        assertEquals(listOf("Move", "Jump", 7L, listOf(62)), listOf(map.inputGroups.single().groupLabel, jump.actionLabel, jump.uniqueId, jump.inputControls.keycodes))
    }
}
