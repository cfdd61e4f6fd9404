/*
 * Helpers that let Robolectric tests act as the game against the SDK and a local PlatformServer.
 * Asynchronous SDK calls become blocking ones through await, which waits on a future for up to 20
 * seconds. Screens are reached in a fixed order: started finds the intent the SDK fired, proxied
 * builds the proxy activity from it and takes the screen it opens, and show runs that screen, lets
 * the test act, then hands its result back to the proxy. Every wait polls the main looper through
 * idle, because Robolectric runs posted work only when the looper is idled.
 */
package com.galvano.platform

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performSemanticsAction
import androidx.test.core.app.ActivityScenario
import com.galvano.platform.common.core.IJoypleResultCallback
import com.galvano.platform.common.core.JoypleProxyActivity
import com.galvano.platform.common.core.JoypleResult
import com.galvano.platform.common.core.Market
import com.galvano.platform.common.log.LogLevel
import com.galvano.platform.common.server.Server
import com.galvano.platform.stub.PlatformServer
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.api.Status
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit

/** Plays the game: starts the platform server stand-in and its activity, and sets the SDK up against it. */
object SdkHost {
    /**
     * The game code and client secret given to Joyple.Initialize; tests build their PlatformServer
     * with the same CLIENT_SECRET so the two agree.
     */
    const val GAME_CODE = "game-1"
    const val CLIENT_SECRET = "client-secret-of-game-1"

    /** Waits for the one answer that [call] hands to its callback. */
    fun <T> await(call: (IJoypleResultCallback<T>) -> Unit): JoypleResult<T> {
        // Only the first completion counts, so a callback fired twice cannot change the answer
        // already returned.
        val answer = CompletableFuture<JoypleResult<T>>()
        call(IJoypleResultCallback { answer.complete(it) })
        // Throws a TimeoutException if the callback has not fired within 20 seconds, so a lost
        // callback fails the test instead of hanging it.
        return answer.get(20, TimeUnit.SECONDS)
    }

    /** The game's activity, on a device that has its Android id (Robolectric's has none). */
    fun activity(): Activity = Robolectric.buildActivity(Activity::class.java).setup().get().also {
        // Written after setup, so the id is in place before any SDK call reads it.
        Settings.Secure.putString(it.contentResolver, Settings.Secure.ANDROID_ID, "device-1")
    }

    /**
     * Runs everything queued on the main looper; the polling loops below call it so that work the
     * SDK posts gets to run.
     */
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Waits for the SDK to start a [cls] activity from any of its activities (Robolectric keeps one
     * list of started activities for the whole app); [ended] tells what happened instead.
     */
    fun started(game: Activity, cls: Class<*>, ended: () -> String = { "" }): Intent {
        var intent: Intent? = null
        // Polls at most 2000 times, 10 ms apart when nothing is pending, which gives about 20
        // seconds.
        repeat(2000) {
            // Each pass takes the next started intent, so intents for other activities are
            // consumed and dropped; when none is pending it sleeps, idles and leaves intent null.
            // Once the wanted class is found, the remaining passes do nothing.
            if (intent?.component?.className != cls.name) intent = shadowOf(game).nextStartedActivity ?: null.also { Thread.sleep(10); idle() }
        }
        // The loop may end on an intent of another class, so the class is checked again; the
        // AssertionError appends what [ended] reports.
        return intent?.takeIf { it.component?.className == cls.name } ?: throw AssertionError("no ${cls.simpleName} opened" + ended())
    }

    /** The proxy that the SDK opens, created as the system would, with the screen it opens from there. */
    fun proxied(game: Activity, ended: () -> String = { "" }): Pair<JoypleProxyActivity, Intent> {
        // setup() takes the proxy through its lifecycle, as the system would, and the proxy then
        // starts its screen for a result.
        val proxy = Robolectric.buildActivity(JoypleProxyActivity::class.java, started(game, JoypleProxyActivity::class.java, ended)).setup().get()
        // Robolectric records what the proxy started for a result; its intent is the screen the
        // test will show.
        return proxy to shadowOf(proxy).nextStartedActivityForResult.intent
    }

    /**
     * Shows the screen that the SDK opened through its proxy to the player, lets [play] act on it, and
     * hands its result back to the SDK; the screen's result code.
     */
    fun show(game: Activity, opened: Pair<JoypleProxyActivity, Intent>, play: () -> Unit): Int {
        val (proxy, screen) = opened
        ActivityScenario.launchActivityForResult<Activity>(screen).use { scenario ->
            play()
            var closed = false
            // Waits up to 1000 rounds of 20 ms, about 20 seconds, for the screen to finish, idling
            // so its closing work runs.
            repeat(1000) { if (!closed) { Thread.sleep(20); idle(); scenario.onActivity { closed = it.isFinishing } } }
            // Read after the wait, so it holds the result the screen set while finishing.
            val result = scenario.result
            // Robolectric keeps one list of started activities for the whole app; what the result starts stays in it.
            shadowOf(game).clearNextStartedActivities()
            // Delivering the result to the proxy is what lets the SDK's pending callback fire.
            shadowOf(proxy).receiveResult(screen, result.resultCode, result.resultData)
            return result.resultCode
        }
    }

    /** Taps the Compose button with [text] once it shows; Robolectric lays text out with no size, so the tap goes to its click action. */
    fun tap(compose: ComposeTestRule, text: String) {
        val button = hasText(text) and hasClickAction()
        // Waits up to 20 seconds, since the button may only show after a server answer.
        compose.waitUntil(20_000) { compose.onAllNodes(button).fetchSemanticsNodes().isNotEmpty() }
        // Several nodes can match, for example a label and a button with the same text; the first
        // is tapped.
        compose.onAllNodes(button).onFirst().performSemanticsAction(SemanticsActions.OnClick)
        // Lets the recomposition and any work the tap started settle before the test checks the
        // screen.
        compose.waitForIdle()
    }

    /** A finger's tap at ([x], [y]) in [view]'s own coordinates, which a disabled view ignores. */
    fun touch(view: View, x: Float = 1f, y: Float = 1f) {
        // Event and down times are 0 and no meta state is set; the down and up pair is what a view
        // takes as a tap.
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach { view.dispatchTouchEvent(MotionEvent.obtain(0, 0, it, x, y, 0)) }
        idle()
    }

    /** The title's close, a screen's first button while its title shows no back. */
    fun close(compose: ComposeTestRule) = compose.onAllNodes(hasClickAction()).onFirst().performSemanticsAction(SemanticsActions.OnClick)

    /** The web view that a web screen shows. */
    fun webView(activity: Activity): WebView {
        // Collects the view and all its descendants, depth first, by recursing into every
        // ViewGroup child.
        fun views(view: View): List<View> = listOf(view) + ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { views(group.getChildAt(it)) } } ?: emptyList())
        // single() throws when the screen shows no web view or more than one.
        return views(activity.window.decorView).filterIsInstance<WebView>().single()
    }

    /**
     * Blocks until initialization answers; passing another [secret] lets a test make the game and
     * server disagree.
     */
    fun initialize(activity: Activity, server: PlatformServer, secret: String = CLIENT_SECRET) = await {
        Joyple.Initialize(activity, GAME_CODE, secret, "1.0.0", Market.GOOGLE, Server(server.url()), LogLevel.DEBUG, it)
    }

    /**
     * Play services keeps the first application context it saw and the manifest values it read
     * with it, for the life of the process. Robolectric gives each test a new application, so a
     * test that follows another starts Play services afresh, as a new process would.
     */
    fun freshPlayServices() {
        // Reads the static instance held in Wrappers through reflection, opening the private field
        // first.
        val wrappers = Class.forName("com.google.android.gms.common.wrappers.Wrappers").getDeclaredField("zzb").apply { isAccessible = true }.get(null)
        // Clearing this field drops the application context kept from an earlier test.
        wrappers.javaClass.getDeclaredField("zza").apply { isAccessible = true }.set(wrappers, null)
        // Resets this static flag to false, so the manifest values are read again for the new
        // application.
        Class.forName("com.google.android.gms.common.internal.zzae").getDeclaredField("zzb").apply { isAccessible = true }.setBoolean(null, false)
    }

    /**
     * Builds a signed-in Google account from [id] alone, with an expiry of Long.MAX_VALUE, a photo
     * Uri only when [photo] is given, and no scopes.
     */
    fun googleAccount(id: String, photo: String? = null) =
        GoogleSignInAccount.zaa(id, "id-token-$id", "$id@gmail.com", id, id, id, photo?.let(Uri::parse), Long.MAX_VALUE, id, emptySet<com.google.android.gms.common.api.Scope>())

    /** Google's sign-in screen answering with its player, or with its status when it did not sign in. */
    fun google(status: Status, account: GoogleSignInAccount? = null) =
        Intent().putExtra("googleSignInStatus", status).putExtra("googleSignInAccount", account)
}
