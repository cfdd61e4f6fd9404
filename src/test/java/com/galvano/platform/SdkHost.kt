package com.galvano.platform

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import com.galvano.platform.common.core.IJoypleResultCallback
import com.galvano.platform.common.core.JoypleProxyActivity
import com.galvano.platform.common.core.JoypleResult
import com.galvano.platform.common.core.Market
import com.galvano.platform.common.log.LogLevel
import com.galvano.platform.common.server.Server
import com.galvano.platform.stub.PlatformServer
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit

/** Plays the game: starts the platform server stand-in and its activity, and sets the SDK up against it. */
object SdkHost {
    const val GAME_CODE = "game-1"
    const val CLIENT_SECRET = "client-secret-of-game-1"

    /** Waits for the one answer that [call] hands to its callback. */
    fun <T> await(call: (IJoypleResultCallback<T>) -> Unit): JoypleResult<T> {
        val answer = CompletableFuture<JoypleResult<T>>()
        call(IJoypleResultCallback { answer.complete(it) })
        return answer.get(20, TimeUnit.SECONDS)
    }

    /** The game's activity, on a device that has its Android id (Robolectric's has none). */
    fun activity(): Activity = Robolectric.buildActivity(Activity::class.java).setup().get().also {
        Settings.Secure.putString(it.contentResolver, Settings.Secure.ANDROID_ID, "device-1")
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Waits for the SDK to start a [cls] activity from any of its activities (Robolectric keeps one
     * list of started activities for the whole app); [ended] tells what happened instead.
     */
    fun started(game: Activity, cls: Class<*>, ended: () -> String = { "" }): Intent {
        var intent: Intent? = null
        repeat(2000) {
            if (intent?.component?.className != cls.name) intent = shadowOf(game).nextStartedActivity ?: null.also { Thread.sleep(10); idle() }
        }
        return intent?.takeIf { it.component?.className == cls.name } ?: throw AssertionError("no ${cls.simpleName} opened" + ended())
    }

    /** The proxy that the SDK opens, created as the system would, with the screen it opens from there. */
    fun proxied(game: Activity, ended: () -> String = { "" }): Pair<JoypleProxyActivity, Intent> {
        val proxy = Robolectric.buildActivity(JoypleProxyActivity::class.java, started(game, JoypleProxyActivity::class.java, ended)).setup().get()
        return proxy to shadowOf(proxy).nextStartedActivityForResult.intent
    }

    fun initialize(activity: Activity, server: PlatformServer, secret: String = CLIENT_SECRET) = await {
        Joyple.Initialize(activity, GAME_CODE, secret, "1.0.0", Market.GOOGLE, Server(server.url()), LogLevel.DEBUG, it)
    }
}
