/*
 * Each test starts an SDK login or link call and takes the intent the SDK's proxy opened. It
 * answers that intent with what the provider's screen would return, or drives the provider's own
 * screen. It then waits on the call's future while running main-thread work. pending always holds
 * the latest call, so ended() can add its outcome to a message when an expected screen is not
 * found. The local PlatformServer records the resulting accounts, and each test reads them back by
 * provider type and id. setUp gives Google a web client id, expires the session and sets a channel
 * that the LINE flow passes on.
 */
package com.galvano.platform.idp

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.util.Base64
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import com.galvano.platform.SdkHost
import com.galvano.platform.account.JoypleAuthInfo
import com.galvano.platform.account.JoypleAuthService
import com.galvano.platform.account.JoypleSession
import com.galvano.platform.account.JoypleUIType
import com.galvano.platform.common.core.JR
import com.galvano.platform.facebook.JoypleFacebookService
import org.robolectric.shadows.ShadowDialog
import com.galvano.platform.common.JoypleGameInfoManager
import com.galvano.platform.common.core.AuthType
import com.galvano.platform.common.core.JoypleAuthHandlerActivity
import com.galvano.platform.common.core.JoypleResult
import com.galvano.platform.common.core.JoypleSharedPreferenceManager
import com.galvano.platform.idp.apple.AppleWebViewActivity
import com.galvano.platform.stub.AndroidKeyStoreStandIn
import com.galvano.platform.stub.GoPlayServer
import com.galvano.platform.stub.PlatformServer
import com.facebook.AccessToken
import com.facebook.FacebookSdk
import com.facebook.login.LoginClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes
import com.google.android.gms.auth.api.signin.internal.Storage
import com.google.android.gms.common.api.Status
import com.google.android.gms.games.PlayGames
import com.linecorp.linesdk.auth.LineLoginApi
import org.json.JSONObject
import vn.telvazo.gamesdk.AuthenActivity
import vn.telvazo.gamesdk.helper.GoPlayPreferenceHelper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit

/** Each outside login as the game starts it, with the outside side (Google, LINE, Apple's page, the browser) played by the test. */
@RunWith(RobolectricTestRunner::class)
class OutsideLoginTest {
    private val server = PlatformServer(SdkHost.CLIENT_SECRET)
    private lateinit var game: Activity
    private val auth get() = JoypleAuthService.instance

    @Before
    fun setUp() {
        // The web client id that the Google sign-in options and the Play Games account id below
        // both carry.
        server.authProviders.put("GOOGLE", JSONObject().put("id", "web-client"))
        game = SdkHost.activity()
        SdkHost.initialize(game, server)
        JoypleSession.instance.expires()
        // Its first value is the channel the LINE intent carries as channel_id; with null, the
        // LINE login answers -553.
        JoypleGameInfoManager.GetInstance().joypleAuthInfo = JoypleAuthInfo("channel-1", emptyList())
    }

    @After
    fun tearDown() = server.stop()

    private fun idle() = SdkHost.idle()

    /** The SDK call under way, which should open the next screen. */
    private var pending: CompletableFuture<out JoypleResult<*>>? = null

    /**
     * pending is set before start runs, so ended() can see the future even when start answers
     * synchronously.
     */
    private fun <T> call(start: ((JoypleResult<T>) -> Unit) -> Unit) = CompletableFuture<JoypleResult<T>>().also { f -> pending = f; start { f.complete(it) } }

    private fun login(type: AuthType) = call<Void?> { auth.loginWithType(game, type, it) }

    /** The answer, while the main thread runs what the SDK hands it. */
    private fun <T> CompletableFuture<JoypleResult<T>>.result(): JoypleResult<T> {
        // Polls up to 2000 times, 10 ms apart, running main-thread work each round; get then waits
        // at most one more second and throws if the call never answered.
        repeat(2000) { if (!isDone) { Thread.sleep(10); idle() } }
        return get(1, TimeUnit.SECONDS)
    }

    /**
     * getNow(null) reads the outcome without waiting, so a call still under way shows as "null".
     */
    private fun ended() = "; the call ended with " + pending?.getNow(null)?.let { "${it.errorCode} ${it.errorMessage}" }

    /**
     * ended is passed as a function reference, so it is evaluated when called rather than now.
     */
    private fun started(cls: Class<*>) = SdkHost.started(game, cls, ::ended)

    private fun proxied() = SdkHost.proxied(game, ::ended)

    /** The outside screen closes with [data]. */
    private fun answer(resultCode: Int, data: Intent?) = proxied().let { (proxy, screen) -> shadowOf(proxy).receiveResult(screen, resultCode, data) }

    /**
     * Looks up an account by the provider's login type and the id that provider gave.
     */
    private fun user(type: AuthType, id: String) = server.accounts.find(type.loginType, id)

    @Test
    fun googleSignsInItsPlayerAndACancelGives501() {
        SdkHost.freshPlayServices()
        // The proxy's screen is answered with a cancelled Google status, which the call reports as
        // -501.
        assertEquals(-501, login(AuthType.GOOGLE).also { answer(Activity.RESULT_CANCELED, SdkHost.google(Status(GoogleSignInStatusCodes.SIGN_IN_CANCELLED))) }.result().errorCode)
        assertTrue(login(AuthType.GOOGLE).also { answer(Activity.RESULT_OK, SdkHost.google(Status.RESULT_SUCCESS, SdkHost.googleAccount("g-1"))) }.result().isSuccess)
        // single() proves the successful sign-in created exactly one account.
        assertEquals(server.accounts.users.single(), user(AuthType.GOOGLE, "g-1"))

        val signedIn = call<Void?> { auth.onlyIDPLogin(game, AuthType.GOOGLE, it) }
        val account = SdkHost.googleAccount("g-1", "https://photos.example/g-1.png")
        answer(Activity.RESULT_OK, SdkHost.google(Status.RESULT_SUCCESS, account))
        assertTrue(signedIn.result().isSuccess)
        // Google keeps the signed-in account on the device, where a silent sign-in finds it
        Storage.getInstance(game).saveDefaultGoogleSignInAccount(account,
            GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestIdToken("web-client").requestEmail().build())
        // The image URL comes from the account that was just saved to Google's storage.
        assertEquals("https://photos.example/g-1.png", call<String?> { auth.getIDPImageURL(game, AuthType.GOOGLE, it) }.result().content)
    }

    @Test
    fun lineNeedsItsChannelSignsInItsPlayerAndLinksToAGuest() {
        JoypleGameInfoManager.GetInstance().joypleAuthInfo = JoypleAuthInfo(null, emptyList())
        assertEquals(-553, login(AuthType.LINE).result().errorCode)
        JoypleGameInfoManager.GetInstance().joypleAuthInfo = JoypleAuthInfo("channel-1", emptyList())

        // Logging in as a guest first means the LINE link is added to the guest's account.
        assertTrue(login(AuthType.GUEST).result().isSuccess)
        val linked = call<Void?> { auth.linkServiceWithAuthType(game, AuthType.LINE, null, it) }
        val (proxy, lineApp) = proxied()
        assertEquals("channel-1", lineApp.getStringExtra("channel_id"))
        shadowOf(proxy).receiveResult(lineApp, Activity.RESULT_OK, LineLoginApi.answer(lineApp, "line-user"))
        assertTrue(linked.result().isSuccess)
        // single() shows the link added LINE to the guest's account rather than creating a second
        // one.
        assertEquals(server.accounts.users.single(), user(AuthType.LINE, "line-user"))

        // A cancelled LINE screen with no data ends the link with -501.
        assertEquals(-501, call<Void?> { auth.linkServiceWithAuthType(game, AuthType.LINE, null, it) }
            .also { answer(Activity.RESULT_CANCELED, null) }.result().errorCode)
    }

    @Test
    fun appleSignsInThroughItsPageAndAClosedPageGives501() {
        val signedIn = login(AuthType.APPLE)
        val (proxy, page) = proxied()
        assertEquals(server.url() + "/v2/thirdparty/auth", page.getStringExtra("joyple_webview_url"))
        val screen = Robolectric.buildActivity(AppleWebViewActivity::class.java, page).setup().get()
        val web = shadowOf(views(screen.window.decorView).filterIsInstance<WebView>().single())
        // Apple's page hands its token to the bridge: a JWT whose payload (base64url) names the player, and the key
        val token = "e30." + Base64.encodeToString("""{"name":"Ann??>","sub":"apple-1"}""".toByteArray(), Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING) + ".sig"
        val bridge = web.getJavascriptInterface("Signinwithapple")
        // The token and the key are joined with a colon and passed to setMessage by reflection, as
        // the page's script would.
        bridge.javaClass.getMethod("setMessage", String::class.java).apply { isAccessible = true }.invoke(bridge, "$token:key-1")
        // Runs the main-thread work the bridge posted, after which the Apple screen is finishing.
        idle()
        assertTrue(screen.isFinishing)
        shadowOf(proxy).receiveResult(page, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
        assertTrue(signedIn.result().isSuccess)
        assertNotNull(user(AuthType.APPLE, "apple-1"))

        assertEquals(-501, login(AuthType.APPLE).also { answer(Activity.RESULT_CANCELED, null) }.result().errorCode)
    }

    /** Facebook's login screen answers with the player's access token. */
    private fun facebook(userId: String) {
        val (proxy, facebook) = proxied()
        // The request the SDK packed into Facebook's intent; the result is built against it so
        // Facebook's code accepts it as the answer.
        val request = facebook.getBundleExtra("com.facebook.LoginFragment:Request")?.getParcelable<LoginClient.Request>("request")
        // The token names "fb-app", the same app id the tests give the server for Facebook.
        val token = AccessToken("fb-token-$userId", "fb-app", userId, listOf("public_profile"), null, null, null, null, null, null)
        shadowOf(proxy).receiveResult(facebook, Activity.RESULT_OK, Intent().putExtra("com.facebook.LoginFragment:Result", LoginClient.Result.createTokenResult(request, token)))
    }

    @Test
    fun facebookSignsInItsPlayerAndACancelGives501() {
        // The Facebook provider is added, then the SDK is initialised again so it picks the
        // provider up.
        server.authProviders.put("FACEBOOK", JSONObject().put("id", "fb-app").put("secret", "fb-client-token"))
        SdkHost.initialize(game, server)
        assertTrue(login(AuthType.FACEBOOK).also { facebook("fb-user-1") }.result().isSuccess)
        assertNotNull(user(AuthType.FACEBOOK, "fb-user-1"))
        // The image URL is built from the Facebook user id.
        assertEquals("https://graph.facebook.com/fb-user-1/picture?type=large", call<String?> { auth.getIDPImageURL(game, AuthType.FACEBOOK, it) }.result().content)

        // a Facebook-only player is asked to link another login, on the account screen
        val notified = call<Void?> { auth.showFacebookRestrictionUI(game, it) }
        // Waits up to 500 rounds of 10 ms for the restriction dialog to show before its confirm
        // button is clicked.
        repeat(500) { if (ShadowDialog.getLatestDialog()?.isShowing != true) { Thread.sleep(10); idle() } }
        ShadowDialog.getLatestDialog().findViewById<View>(JR.id("joyple_dialog_confirm_1_btn")).performClick()
        val (screenProxy, linkScreen) = proxied()
        assertEquals(JoypleUIType.FACEBOOK_RESTRICTION_LINK_UI.loginUIType, linkScreen.getIntExtra("joyple_main_ui_type", 0))
        // Closing the link screen with 15012 ends the restriction call successfully.
        shadowOf(screenProxy).receiveResult(linkScreen, 15012, null)
        assertTrue(notified.result().isSuccess)

        assertEquals(-501, call<Void?> { auth.linkServiceWithAuthType(game, AuthType.FACEBOOK, null, it) }
            .also { answer(Activity.RESULT_CANCELED, null) }.result().errorCode)
    }

    @Test
    fun afterTheLoginScreensFacebookButtonTheLinkScreensCloseKeepsTheLogin() {
        server.authProviders.put("FACEBOOK", JSONObject().put("id", "fb-app").put("secret", "fb-client-token"))
        SdkHost.initialize(game, server)
        val shown = call<Void?> { auth.loginByUI(game, JoypleUIType.LOGIN_UI, it) }
        // the login screen's Facebook button logs the player in with Facebook and closes the screen with 15021
        val (proxy, loginScreen) = proxied()
        // The Facebook login made from the login screen completes before that screen returns
        // 15021, which then opens the link screen.
        assertTrue(login(AuthType.FACEBOOK).also { facebook("fb-user-3") }.result().isSuccess)
        shadowOf(proxy).receiveResult(loginScreen, 15021, null)
        val (linkProxy, linkScreen) = proxied()
        assertEquals(JoypleUIType.FACEBOOK_RESTRICTION_LINK_UI.loginUIType, linkScreen.getIntExtra("joyple_main_ui_type", 0))
        shadowOf(linkProxy).receiveResult(linkScreen, 15012, null)
        assertTrue(shown.result().isSuccess)
    }

    @Test
    fun aFacebookLinkToAnotherPlayersAccountIsVerifiedAndMerged() {
        server.authProviders.put("FACEBOOK", JSONObject().put("id", "fb-app").put("secret", "fb-client-token"))
        SdkHost.initialize(game, server)
        assertTrue(login(AuthType.FACEBOOK).also { facebook("fb-user-2") }.result().isSuccess)
        val facebookUser = user(AuthType.FACEBOOK, "fb-user-2")!!
        JoypleSession.instance.expires()
        assertTrue(login(AuthType.GUEST).result().isSuccess)

        // The Facebook user already belongs to another account, so linking it to the guest answers
        // -122.
        assertEquals(-122, call<Void?> { auth.linkServiceWithAuthType(game, AuthType.FACEBOOK, null, it) }.also { facebook("fb-user-2") }.result().errorCode)
        // Verification names that other account's key, which the merge below takes.
        assertEquals(facebookUser.key, call<JSONObject?> { auth.requestVerifyAccount(game, it) }.result().content!!.optString("userkey"))
        assertTrue(call<Void?> { auth.requestMergeAccount(game, facebookUser.key, it) }.result().isSuccess)
        // After the merge one account remains, holding both the guest and the Facebook service.
        assertEquals(setOf(AuthType.GUEST.loginType, AuthType.FACEBOOK.loginType), server.accounts.users.single().services.keys)
    }

    @Test
    fun facebookServiceCallsNeedAFacebookLogin() {
        server.authProviders.put("FACEBOOK", JSONObject().put("id", "fb-app").put("secret", "fb-client-token"))
        SdkHost.initialize(game, server)
        // Clears any current token, so each Facebook call sees no Facebook login and answers -530.
        if (FacebookSdk.isInitialized()) AccessToken.setCurrentAccessToken(null)
        val facebook = JoypleFacebookService.instance
        assertEquals(-530, call<JSONObject?> { facebook.executeGraphRequest(game, "me", it) }.result().errorCode)
        assertEquals(-530, call<Void> { facebook.openFriendFinderDialog(game, it) }.result().errorCode)
        assertEquals(-530, call<Void> { facebook.uploadImageToMediaLibrary(game, it) }.result().errorCode)
    }

    /** A browser with custom tabs on the device. */
    private fun installBrowser() {
        val packages = shadowOf(game.packageManager)
        val browser = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.example.browser"; name = "Browser" } }
        // Registers a browser for http view intents.
        packages.addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse("http://")), browser)
        val tabs = ComponentName("com.example.browser", "Tabs")
        packages.addServiceIfNotPresent(tabs)
        // Gives the browser a custom tabs service, so the device reports custom tabs support.
        packages.addIntentFilterForService(tabs, IntentFilter("android.support.customtabs.action.CustomTabsService"))
    }

    @Test
    fun xAndDiscordSignInThroughTheBrowser() {
        // With no browser installed, the X login answers -551.
        assertEquals(-551, login(AuthType.X).result().errorCode)
        installBrowser()

        val signedIn = login(AuthType.X)
        val handler = Robolectric.buildActivity(JoypleAuthHandlerActivity::class.java, started(JoypleAuthHandlerActivity::class.java)).setup()
        // The handler, once set up, starts the browser tab whose URL carries the login type.
        val tab = shadowOf(game).nextStartedActivity
        assertEquals("X", tab.data!!.getQueryParameter("login_type"))
        // the platform's page sends the browser back to the game with the token it got from X
        val callback = JSONObject().put("status", 1).put("result", JSONObject().put("access_token", "x-token-1"))
        // The redirect carries a base64 JSON callback with status 1 and the X access token;
        // delivering it as a new intent completes the login.
        handler.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("galvanoplatform://auth?callback=" + Base64.encodeToString(callback.toString().toByteArray(), Base64.NO_WRAP))))
        assertTrue(signedIn.result().isSuccess)
        assertNotNull(user(AuthType.X, "x-token-1"))

        val closed = login(AuthType.DISCORD)
        // Pausing and resuming the handler with no redirect is read as the browser being closed,
        // so the Discord login answers -501.
        Robolectric.buildActivity(JoypleAuthHandlerActivity::class.java, started(JoypleAuthHandlerActivity::class.java)).setup().pause().resume()
        assertEquals(-501, closed.result().errorCode)
    }

    @Test
    fun playGamesAndVtcSignInTheirPlayers() {
        // The player id that the Play Games sign-in will answer with.
        PlayGames.signInAnswer = "pg-player"
        assertTrue(login(AuthType.GOOGLE_PLAY).result().isSuccess)
        // The stored id joins "auth-code", the web client id and the player id.
        assertNotNull(user(AuthType.GOOGLE_PLAY, "auth-code:web-client:pg-player"))
        assertEquals(AuthType.GOOGLE_PLAY.name, JoypleSharedPreferenceManager.getLoginType())

        server.sdkSettings.put("vtc_enabled", true).put("vtc_sandbox", true)
        SdkHost.initialize(game, server)
        // VTC is enabled, but no VTC provider is configured yet, so the login answers -531.
        assertEquals(-531, login(AuthType.VTC).result().errorCode)

        val goPlay = GoPlayServer("goplay-client", "goplay-secret-of-32-bytes-or-more!")
        try {
            AndroidKeyStoreStandIn.install()
            // Points GoPlay's SDK at the local GoPlay server.
            GoPlayPreferenceHelper.getInstance(game).apiDomain = goPlay.url()
            goPlay.addUser("gamer", "Secret123")
            // The provider's id and secret match the ones the GoPlay server was created with.
            server.authProviders.put("VTC", JSONObject().put("id", "goplay-client").put("secret", "goplay-secret-of-32-bytes-or-more!"))
            SdkHost.initialize(game, server)
            val signedIn = login(AuthType.VTC)
            val screen = Robolectric.buildActivity(AuthenActivity::class.java, started(AuthenActivity::class.java)).setup().get()
            // Only visible fields are kept, so the hint lookups pick the fields on the login form
            // that is showing.
            val fields = views(screen.window.decorView).filterIsInstance<EditText>().filter { it.isShown }
            fields.first { it.hint == "Username" }.setText("gamer")
            fields.first { it.hint == "Password" }.setText("Secret123")
            views(screen.window.decorView).filterIsInstance<TextView>().first { it.isShown && it.text.toString() == "Login" }.performClick()
            assertTrue(signedIn.result().isSuccess)
            assertNotNull(user(AuthType.VTC, goPlay.users["gamer"]!!.id.toString()))
        } finally {
            // Stops the GoPlay server even if an assertion failed.
            goPlay.stop()
        }
    }

    private fun views(view: View): List<View> = listOf(view) + ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { views(group.getChildAt(it)) } } ?: emptyList())
}
