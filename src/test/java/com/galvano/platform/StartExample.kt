/*
 * Runs the game's whole start-up once under Robolectric and prints what each step returns. It
 * starts the game through PluginHost, initializes the SDK against a local PlatformServer, logs in
 * a guest, then asks in turn for the age range, ad networks, surveys and billing products. Later
 * steps depend on earlier ones: billing is configured with the user key the guest login left in
 * Profile, and surveys are asked for after a game character is set. It ends with the GWPlugin
 * calls the game makes through Unity, including the gallery pick and crop whose result reaches the
 * game as a Unity message.
 */
package com.galvano.platform

import android.content.ClipboardManager
import android.content.Context
import android.net.Uri
import android.os.Looper
import com.android.billingclient.api.PlayStore
import com.galvano.platform.billing.BillingConfig
import com.galvano.platform.billing.JoypleBillingService
import com.galvano.platform.billing.model.AItemInfo
import com.galvano.platform.common.age.AgeRange
import com.galvano.platform.common.age.AgeRangeManager
import com.galvano.platform.common.JoypleGameInfoManager
import com.galvano.platform.common.core.JoypleResult
import com.galvano.platform.iaa.JoypleIAAService
import com.galvano.platform.iaa.model.AdNetworkAdapterStatus
import com.galvano.platform.survey.JoypleSurveyService
import com.galvano.platform.account.net.Profile
import com.galvano.platform.common.core.AuthType
import android.provider.Settings
import com.galvano.platform.user.JoypleGameCharacter
import org.json.JSONArray
import com.galvano.platform.common.server.JoypleServer
import com.galvano.platform.stub.PlatformServer
import com.unity3d.player.UnityPlayer
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import strat.galvano.com.gwplugin.AndroidGallery
import strat.galvano.com.gwplugin.GWPlugin
import strat.galvano.com.gwplugin.PluginHost
import java.io.File

/**
 * The start: plays the game's part under Robolectric. It opens the game's activity, calls the SDK's entry
 * points the way the game does and prints what comes back. Run it with `mvn -B -ntp test -Dtest=StartExample`;
 * the plain test run leaves it out.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartExample {
    @Test
    fun run() {
        // PluginHost starts the game's activity; every later call uses it as the context.
        val game = PluginHost.start()

        // the SDK's start-up, against the platform server stand-in
        val server = PlatformServer(SdkHost.CLIENT_SECRET)
        val config = SdkHost.initialize(game, server)
        // Prints the server list the SDK keeps after initialization, showing what it took from the
        // server.
        println("Joyple.Initialize: success=${config.isSuccess}, servers=${JoypleServer.getInstance().serversJsonString}")

        // the player logs in as a guest, on a device with its Android id
        Settings.Secure.putString(game.contentResolver, Settings.Secure.ANDROID_ID, "device-1")
        // Blocks until the guest login answers; the Android id set just above identifies the
        // device.
        val login = SdkHost.await<Void> { Joyple.Auth.LoginWithType(game, AuthType.GUEST, it) }
        // Profile.loginUserKey is filled by the login and is reused below for billing.
        println("guest login: success=${login.isSuccess}, user key=${Profile.loginUserKey}")

        // the player's age range from Google Play, which the game's SDK settings switch on
        var age: JoypleResult<AgeRange>? = null
        // The callback is async, so the result is collected into a variable and polled for.
        AgeRangeManager.getAgeSignalAsync(game, "player-1") { age = it }
        // Polls up to 500 times 10 ms, about 5 seconds, idling the main looper so the answer can
        // be posted; if none comes, age stays null and prints as null.
        repeat(500) { if (age == null) { Thread.sleep(10); shadowOf(Looper.getMainLooper()).idle() } }
        // The server records the tag it received per user id, so the print shows whether the age
        // range reached it.
        println("age range: ${age?.content}, tag on the server: ${server.userTags["player-1"]}")

        // ads: the ad networks start (consent first), as the game's ad calls need
        val main = shadowOf(Looper.getMainLooper())
        var ads: JoypleResult<List<AdNetworkAdapterStatus>>? = null
        // The ad service's init answers with each network adapter's status once the networks have
        // started.
        JoypleIAAService.Instance.init(game) { ads = it }
        // Same bounded wait as for the age range, about 5 seconds at most.
        repeat(500) { if (ads == null) { Thread.sleep(10); main.idle() } }
        println("ad networks: ${ads?.content}")

        // surveys: the ones open to the player's character
        JoypleGameInfoManager.GetInstance().setCurGameCharacterInfo(JoypleGameCharacter("hero-1", "Hero"))
        // Adds one survey to the server, with every field the SDK reads and an empty question
        // list, so the request below has something to list.
        server.surveys.add(JSONObject().put("survey_id", "welcome").put("description", "About the game").put("questions", JSONArray())
            .put("theme_type", "light").put("orientation_type", "vertical").put("question_display_type", "single"))
        var surveys: JoypleResult<ArrayList<String>>? = null
        // Answers with the list of survey ids open to the character.
        JoypleSurveyService.instance.getSurveyAvailableList(game) { surveys = it }
        repeat(500) { if (surveys == null) { Thread.sleep(10); main.idle() } }
        println("surveys: ${surveys?.content}")

        // billing: the store sells a product; billing starts for the player and lists it
        PlayStore.addProduct("""{"productId":"gem_100","type":"inapp","name":"100 Gems","description":"A pile of gems",
            "oneTimePurchaseOfferDetails":{"priceAmountMicros":1200000000,"priceCurrencyCode":"KRW","formattedPrice":"₩1,200"}}""")
        val billing = JoypleBillingService.GetInstance()
        // Billing is set up for the logged-in user key, so it must follow the guest login.
        val billingInit = SdkHost.await<Void> { billing.init(game, BillingConfig("KR", Profile.loginUserKey, true), it) }
        // Asks for exactly the product added to the store above.
        val products = SdkHost.await<List<AItemInfo>> { billing.queryInventory(false, listOf("gem_100"), it) }
        println("billing init: success=${billingInit.isSuccess}, products: ${products.content?.map { it.itemInfo }}")

        // Copies through the plugin, then reads the system clipboard back to show the copy landed.
        GWPlugin.CopyStringToClipboard("copied by the game")
        val clipboard = game.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        println("clipboard: ${clipboard.primaryClip?.getItemAt(0)?.text}")
        GWPlugin.SetKeepScreenOn()
        println("isEmulatorTest: ${GWPlugin.isEmulatorTest()}, bootloader: ${GWPlugin.getBootloader()}, " +
            "pid of com.example.absent: ${GWPlugin.getPid("com.example.absent")}")

        // the profile image: the player picks a photo in the gallery and crops it
        GWPlugin.OpenGallery()
        val proxy = PluginHost.openProxy(game)
        // Writes a 640 by 480 PNG into the cache and hands its file Uri to the proxy as the picked
        // photo.
        PluginHost.pick(proxy.get(), Uri.fromFile(PluginHost.writePng(File(game.cacheDir, "photo.png"), 640, 480)))
        PluginHost.crop(proxy.get())
        // Destroys the proxy once the crop is done, ending its lifecycle.
        proxy.destroy()
        // The crop's result reaches the game as a Unity message; its third element is JSON whose
        // path field names the saved image.
        val path = JSONObject(UnityPlayer.sentMessages.first()[2]).getString("path")
        println("profile image: ${AndroidGallery.loadPngBytes(path, 64).size} PNG bytes from $path")
        // Stops the server so its port is released after the run.
        server.stop()
    }
}
