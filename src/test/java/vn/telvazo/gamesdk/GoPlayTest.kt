/*
 * Robolectric tests that walk the SDK's login, phone-code, password-reset, saved-account, guest,
 * rename, script-bridge and logout flows against a local GoPlayServer. setUp points the SDK's API
 * domain at that server before init, and collects GoPlay action events into a list. Tests then
 * check that list, the server's users, otps and sessions, and AccountManager. The server answers
 * on other threads, so waitFor polls while draining the main looper. The screens are driven the
 * way a player would, by finding shown views through their text or hint.
 */
package vn.telvazo.gamesdk

import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Intent
import android.content.res.Resources
import android.graphics.Rect
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.activity.ComponentActivity
import com.galvano.platform.SdkHost
import com.galvano.platform.stub.AndroidKeyStoreStandIn
import com.galvano.platform.stub.GoPlayServer
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes
import com.google.android.gms.common.api.Status
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import vn.telvazo.gamesdk.core.GoPlaySDK
import vn.telvazo.gamesdk.core.cache.Account
import vn.telvazo.gamesdk.core.cache.AccountManager
import vn.telvazo.gamesdk.core.cache.AccountManagerError
import vn.telvazo.gamesdk.eventObserver.EventBusManager
import vn.telvazo.gamesdk.eventObserver.GoPlayEvent
import vn.telvazo.gamesdk.helper.GoPlayPreferenceHelper
import vn.telvazo.gamesdk.models.GoPlaySession
import vn.telvazo.gamesdk.service.CocosCreatorService
import vn.telvazo.gamesdk.service.JsCaller
import vn.telvazo.gamesdk.widgets.ScoinButton
import vn.telvazo.gamesdk.widgets.ScoinEditText
import vn.telvazo.gamesdk.service.KotlinJsHelper
import vn.telvazo.gamesdk.utils.GoPlayUUID
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class GoPlayTest {
    /**
     * JUnit builds a new test instance for each test, so each test gets a fresh server, which
     * tearDown stops.
     */
    private val server = GoPlayServer(CLIENT_ID, CLIENT_SECRET)
    private lateinit var game: Activity
    /**
     * Synchronized because events may be added while waitFor's checks read the list.
     */
    private val events = java.util.Collections.synchronizedList(mutableListOf<GoPlayEvent.Action>())

    @Before
    fun setUp() {
        AndroidKeyStoreStandIn.install()
        game = SdkHost.activity()
        // Set before init and before any request, so every call goes to the local server.
        GoPlayPreferenceHelper.getInstance(game).apiDomain = server.url()
        GoPlaySDK.getInstance().init(game, true, CLIENT_ID, CLIENT_SECRET)
        // Only Action events are kept.
        EventBusManager.observerGoPlayEvent(this, { if (it is GoPlayEvent.Action) events += it })
    }

    @After
    fun tearDown() = server.stop()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Polls up to 500 times, sleeping 10 ms and idling each time, for about 5 seconds. It returns
     * without failing on timeout, so the assertion that follows reports the failure.
     */
    private fun waitFor(done: () -> Boolean) = repeat(500) { if (!done()) { Thread.sleep(10); idle() } }

    /** The login screen that manualLogin opens. */
    private fun loginScreen(): Activity {
        GoPlaySDK.getInstance().manualLogin()
        // Building from the started intent keeps any extras that manualLogin put there.
        return Robolectric.buildActivity(AuthenActivity::class.java, shadowOf(game).nextStartedActivity).setup().get()
    }

    /**
     * Lists the view and all its descendants depth-first, each parent before its children.
     */
    private fun views(view: View): List<View> = listOf(view) + ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { views(group.getChildAt(it)) } } ?: emptyList())
    private fun Activity.shown() = views(window.decorView).filter { it.isShown }
    /**
     * Matches exact text only and throws NoSuchElementException if nothing shown matches. It idles
     * afterwards so that posted work runs.
     */
    private fun Activity.tap(text: String) { shown().filterIsInstance<TextView>().first { it.text.toString() == text }.performClick(); idle() }
    private fun Activity.type(hint: String, text: String) { shown().filterIsInstance<EditText>().first { it.hint?.toString() == hint }.setText(text) }
    /** The message of the latest dialog other than the loading one. */
    private fun dialogMessage() = ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it !is ProgressDialog }?.let { shadowOf(it).message?.toString() }

    @Test
    fun theLoginScreenLogsInWithUsernameAndPassword() {
        server.addUser("gamer", "Secret123")
        val screen = loginScreen()
        screen.type("Username", "gamer")
        screen.type("Password", "wrong")
        screen.tap("Login")
        waitFor { dialogMessage() != null }
        assertEquals("Wrong username or password", dialogMessage())
        // The error dialog is dismissed before the second attempt.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()

        screen.type("Password", "Secret123")
        screen.tap("Login")
        waitFor { events.isNotEmpty() }
        // single also proves that the failed attempt sent no event.
        val success = events.single()
        assertEquals("vn.telvazo.sdk.login.success", success.actionName)
        val session = success.bundle.getParcelable<GoPlaySession>("com.goplay.gamesdk.user")!!
        // Compares name and id as one pair, with the server's id widened to Long.
        assertEquals("gamer" to server.users["gamer"]!!.id.toLong(), session.userName to session.userId)
        assertEquals("gamer", AccountManager.currentAccount()!!.username)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun theLoginScreensButtonsEyeAndBackWork() {
        val screen = loginScreen()
        assertTrue(screen.shown().filterIsInstance<ScoinButton>().all { it.background != null })
        val password = screen.shown().filterIsInstance<ScoinEditText>().first { it.hint == "Password" }
        // An x 2 pixels inside the left edge of the right-hand compound drawable (index 2). For
        // example, a width of 300 and a drawable width of 48 give 254.
        val eyeStart = password.width - password.compoundDrawables[2].bounds.width() + 2f
        SdkHost.touch(password, eyeStart, 5f)
        // A null transformation method means the password now shows as plain text.
        assertEquals(null, password.transformationMethod)
        screen.onBackPressed()
        assertTrue(screen.isFinishing)
    }

    private fun enterOtp(screen: Activity, otp: String) {
        // The OTP boxes are the shown EditTexts whose direct parent is an OtpInputView. Digits go
        // in box by box, so fewer boxes than digits throws.
        val boxes = screen.shown().filterIsInstance<EditText>().filter { it.parent is vn.telvazo.gamesdk.widgets.OtpInputView }
        otp.forEachIndexed { i, digit -> boxes[i].setText(digit.toString()) }
        idle()
    }

    /**
     * Returns the error shown on the field with that hint, or null.
     */
    private fun fieldError(screen: Activity, hint: String) = screen.shown().filterIsInstance<EditText>().first { it.hint?.toString() == hint }.error?.toString()

    @Test
    fun aPhoneLogsInByCodeAndANewOneSetsItsPassword() {
        val screen = loginScreen()
        screen.type("Phone number", "0912345678")
        screen.tap("Login by phone")
        screen.tap("Get OTP")
        // the countdown is a text of its own; the note below the button names opening hours (8:00 - 22:00)
        waitFor { screen.shown().filterIsInstance<TextView>().any { it.text.matches(Regex("\\d\\d:\\d\\d")) } }
        val texts = screen.shown().filterIsInstance<TextView>().map { it.text.toString() }
        // The countdown starts at one minute, so it reads 01:00, or 00:59 if a tick has already
        // passed.
        assertTrue(texts.toString(), texts.any { it.contains("01:00") || it.contains("00:59") })
        // The code is read from what the server issued for this number.
        enterOtp(screen, server.otps["0912345678"]!!)
        // The password section appears for a phone number that has no account yet.
        waitFor { screen.shown().any { it.id == R.id.layoutPassword } }
        screen.type("Password", "Secret123")
        screen.type("Password again", "Secret123")
        screen.tap("Confirm")
        waitFor { events.isNotEmpty() }
        assertEquals("vn.telvazo.sdk.update.success", events.single().actionName)
        // Describes every open dialog by its message, or by its class name when it is not an
        // AlertDialog, so a failure shows what is still open.
        val open = ShadowDialog.getShownDialogs().filter { it.isShowing }.map { (it as? AlertDialog)?.let { d -> shadowOf(d).message?.toString() } ?: it.javaClass.simpleName }
        assertTrue(open.toString(), "Vui lòng chờ" !in open)
        // The server stores the MD5 of the password.
        assertEquals(GoPlayServer.md5("Secret123"), server.users["0912345678"]!!.passwordMd5)
        assertEquals("0912345678", AccountManager.currentAccount()!!.username)
    }

    @Test
    fun aForgottenPasswordIsResetByCodeWithItsRulesChecked() {
        val gamer = server.addUser("gamer", "Secret123")
        gamer.mobile = "0987654321"
        val screen = loginScreen()
        screen.type("Username", "gamer")
        screen.tap("Forgot password")
        // the screen names the account's phone and its GoPlay id, for the code's SMS
        waitFor { screen.shown().filterIsInstance<TextView>().any { it.text == "GO OTP ${gamer.id}" } }
        assertTrue(screen.shown().filterIsInstance<TextView>().any { it.text.contains("SĐT 0987654321 ") })
        screen.tap("Confirm")
        // Submitting with no new password gives the required-field error.
        assertEquals("This field is required", fieldError(screen, "New password"))
        screen.type("New password", "short")
        screen.type("New password again", "short")
        screen.tap("Confirm")
        // Five characters fail the length and case rule.
        assertEquals("At least 8 characters, with a lowercase and an uppercase letter", fieldError(screen, "New password"))
        screen.type("New password", "Abcdefgh")
        screen.type("New password again", "Abcdefgh")
        screen.tap("Confirm")
        // Abcdefgh passes the length and case rule but is rejected as too simple.
        assertEquals("This password is too simple", fieldError(screen, "New password"))
        screen.type("New password", "Newpass12")
        screen.type("New password again", "Newpass13")
        screen.tap("Confirm")
        assertTrue(ShadowDialog.getShownDialogs().none { it is ProgressDialog && it.isShowing })
        // Passwords that do not match open no loading dialog and leave the server's password
        // unchanged, so no request went out.
        assertEquals(GoPlayServer.md5("Secret123"), server.users["gamer"]!!.passwordMd5)

        screen.type("New password again", "Newpass12")
        // The form is valid at this point; typing the code completes the reset without another
        // Confirm tap.
        enterOtp(screen, server.sendResetOtp("gamer"))
        waitFor { dialogMessage() == "Password changed" }
        assertEquals(GoPlayServer.md5("Newpass12"), server.users["gamer"]!!.passwordMd5)
    }

    @Test
    fun savedAccountsAreListedChosenAndDeletedUpToTen() {
        server.addUser("gamer", "Secret123")
        // With one account saved before the screen opens, its row is listed; clicking the row, the
        // username text's parent, logs in.
        AccountManager.saveAndSetCurrent(Account(server.users["gamer"]!!.id, "gamer", "Secret123"))
        val screen = loginScreen()
        (screen.shown().filterIsInstance<TextView>().first { it.text.toString() == "gamer" }.parent as View).performClick()
        waitFor { events.isNotEmpty() }
        assertEquals("vn.telvazo.sdk.login.success", events.single().actionName)

        val again = loginScreen()
        // Deleting needs the AndroidX AlertDialog's positive button to confirm it.
        again.shown().first { it.id == R.id.btnDelete }.performClick()
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(AccountManager.allAccounts().isEmpty())

        (1..10).forEach { assertTrue(AccountManager.saveAndSetCurrent(Account(it, "player$it", "pw")).isSuccess) }
        assertTrue(AccountManager.saveAndSetCurrent(Account(11, "player11", "pw")).exceptionOrNull() is AccountManagerError.AccountLimitReached)
    }

    /** Scrolls [view] wholly into the window, as a player's drag would, and answers whether all of it shows there. */
    private fun reach(view: View): Boolean {
        // With immediate set to true, ancestors scroll at once. Only the visible height is
        // compared with the view's height, so only vertical clipping fails the check.
        view.requestRectangleOnScreen(Rect(0, 0, view.width, view.height), true)
        idle()
        val shown = Rect()
        return view.getGlobalVisibleRect(shown) && shown.height() == view.height
    }

    @Test
    @Config(qualifiers = "w891dp-h411dp-land")
    fun onAShortLandscapeScreenEveryButtonAndTheSavedAccountAreReachedAndTheAccountLogsInByATap() {
        server.addUser("linh", "Secret123")
        AccountManager.saveAndSetCurrent(Account(server.users["linh"]!!.id, "linh", "Secret123"))
        val screen = loginScreen()
        assertTrue(listOf(R.id.btnLogin, R.id.btnForgotPassword, R.id.btnGuest, R.id.btnPhoneLogin).all { reach(screen.findViewById(it)) })
        val list = screen.findViewById<ListView>(R.id.lvAccounts)
        // Only rows that the ListView has laid out are its children, so the row must already be
        // laid out.
        val row = (0 until list.childCount).map { list.getChildAt(it) }.first { it.findViewById<TextView>(R.id.tvUsername).text == "linh" }
        assertTrue(reach(row))
        val at = IntArray(2).also { row.getLocationInWindow(it) }
        // A real touch at the row's centre, sent through the decor view, rather than performClick;
        // a view covering the row would make this fail.
        SdkHost.touch(screen.window.decorView, at[0] + row.width / 2f, at[1] + row.height / 2f)
        waitFor { events.isNotEmpty() }
        assertEquals("vn.telvazo.sdk.login.success", events.single().actionName)
    }

    @Test
    fun savedGuestAndPhoneAccountsLogInAsTheyFirstDid() {
        loginScreen().tap("Play now")
        waitFor { events.isNotEmpty() }
        val guest = AccountManager.currentAccount()!!
        // logout(false) keeps the saved account, so its row is listed again.
        GoPlaySDK.getInstance().logout(false)

        val again = loginScreen()
        (again.shown().filterIsInstance<TextView>().first { it.text.toString() == guest.username }.parent as View).performClick()
        waitFor { events.size == 2 }
        assertEquals("vn.telvazo.sdk.login.success", events.last().actionName)
        // The saved guest logs back in as the same user id.
        assertEquals(guest.userId.toLong(), events.last().bundle.getParcelable<GoPlaySession>("com.goplay.gamesdk.user")!!.userId)

        // a phone account is saved without a password; it asks its phone for a code again
        AccountManager.saveAndSetCurrent(Account(5000, "0912345678", ""))
        val phone = loginScreen()
        (phone.shown().filterIsInstance<TextView>().first { it.text.toString() == "0912345678" }.parent as View).performClick()
        idle()
        phone.tap("Get OTP")
        // Clicking the password-less phone account leads to the code path, and Get OTP makes the
        // server issue a code.
        waitFor { server.otps.containsKey("0912345678") }
        assertTrue(server.otps.containsKey("0912345678"))
    }

    @Test
    fun aQuickLoginAccountIsRenamed() {
        val screen = loginScreen()
        screen.tap("Play now")
        waitFor { events.isNotEmpty() }
        // Built with no intent, after the guest login above.
        val update = Robolectric.buildActivity(QuickLoginUserUpdateActivity::class.java).setup().get()
        update.type("New username", "hero")
        update.type("Password", "Secret123")
        update.tap("Update")
        waitFor { events.size == 2 }
        assertEquals("vn.telvazo.sdk.update.success", events.last().actionName)
        assertEquals(GoPlayServer.md5("Secret123"), server.users["hero"]!!.passwordMd5)
        // The rename reaches the server, under the new username with the MD5 of the password, and
        // also the stored username.
        assertEquals("hero", GoPlayPreferenceHelper.getInstance(game).userName)
    }

    @Test
    fun theDeviceIdStaysTheSameAndTheScriptBridgeSignsForTheServer() {
        // init comes before getDeviceId.
        CocosCreatorService.init(game)
        val id = CocosCreatorService.getDeviceId()
        assertEquals(32, id.length)
        // The same 32-character id comes from GoPlayUUID, called with an empty callback.
        assertEquals(id, GoPlayUUID.getDeviceId(game) {})

        // Posts the signed JSON as {"jwt": ...} and returns the code field of the server's answer.
        fun sendSigned(): Int {
            val jwt = CocosCreatorService.sign(JSONObject().put("otpname", "0900000000").put("loginType", 1).toString())
            val connection = URL(server.url() + "authen-service/oauth/getauthenOtp").openConnection() as HttpURLConnection
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.outputStream.use { it.write(JSONObject().put("jwt", jwt).toString().toByteArray()) }
            return JSONObject(connection.inputStream.bufferedReader().readText()).getInt("code")
        }
        // the script's keys sign what it sends: another game's are refused, this game's accepted
        CocosCreatorService.updateKeys("other-game", "other-game-secret-of-32-bytes-or-more")
        assertEquals(81, sendSigned())
        CocosCreatorService.updateKeys(CLIENT_ID, CLIENT_SECRET)
        assertEquals(0, sendSigned())
        // The accepted request made the server issue a code for the number in the signed payload.
        assertTrue(server.otps.containsKey("0900000000"))
    }

    /** A Cocos game's activity, whose strings hold the web client id that Google's services plugin writes there. */
    class CocosGameActivity : ComponentActivity() {
        /**
         * Cached, so every getResources call returns the same wrapper.
         */
        private var gameResources: Resources? = null

        @Suppress("DEPRECATION")
        override fun getResources(): Resources = gameResources ?: super.getResources().let { base ->
            object : Resources(base.assets, base.displayMetrics, base.configuration) {
                // Only default_web_client_id maps to WEB_CLIENT_ID; getString answers "web-client"
                // for that id, and every other lookup falls through to the real resources.
                override fun getIdentifier(name: String, defType: String?, defPackage: String?) =
                    if (name == "default_web_client_id") WEB_CLIENT_ID else super.getIdentifier(name, defType, defPackage)

                override fun getString(id: Int) = if (id == WEB_CLIENT_ID) "web-client" else super.getString(id)
            }
        }.also { gameResources = it }
    }

    @Test
    fun theScriptSignsInWithGoogleAtTheServerOrHearsWhyNot() {
        SdkHost.freshPlayServices()
        val answers = java.util.Collections.synchronizedList(mutableListOf<String>())
        KotlinJsHelper.initJsCaller(object : JsCaller { override fun call(js: String) { answers += js } })
        val cocos = Robolectric.buildActivity(CocosGameActivity::class.java).setup().get()
        CocosCreatorService.init(cocos)
        // Clears old answers and starts sign-in, idling so that the sign-in activity gets started.
        // It answers that activity with the given result and waits for one script call; single
        // fails on zero or more than one.
        fun googleAnswers(resultCode: Int, data: Intent): String {
            answers.clear()
            CocosCreatorService.googleSignIn()
            idle()
            shadowOf(cocos).receiveResult(shadowOf(cocos).nextStartedActivityForResult.intent, resultCode, data)
            waitFor { answers.isNotEmpty() }
            return answers.single()
        }
        assertEquals("triggerKotlinToTsGoogleSignIn('error:Sign in action cancelled');",
            googleAnswers(Activity.RESULT_CANCELED, SdkHost.google(Status(GoogleSignInStatusCodes.SIGN_IN_CANCELLED))))

        val login = googleAnswers(Activity.RESULT_OK, SdkHost.google(Status.RESULT_SUCCESS, SdkHost.googleAccount("g-7")))
        // The script call wraps a JSON object; stripping the call text leaves that object.
        val data = JSONObject(login.removePrefix("triggerKotlinToTsGoogleSignIn(").removeSuffix(");"))
        // The token is a live server session whose username is "google_" followed by the Google
        // account id, here google_g-7.
        assertEquals("google_g-7", server.sessions[data.getString("access_token")]!!.username)
    }

    @Test
    fun logoutEndsTheSessionAndCanForgetTheAccount() {
        server.addUser("gamer", "Secret123")
        val screen = loginScreen()
        screen.type("Username", "gamer")
        screen.type("Password", "Secret123")
        screen.tap("Login")
        waitFor { events.isNotEmpty() }
        val prefs = GoPlayPreferenceHelper.getInstance(game)
        val token = prefs.accessToken
        assertTrue(server.sessions.containsKey(token))
        GoPlaySDK.getInstance().logout(false)
        // The local token is cleared as soon as logout returns.
        assertEquals(null, prefs.accessToken)
        // the server ends the token too
        waitFor { !server.sessions.containsKey(token) }
        assertTrue(!server.sessions.containsKey(token))
        // logout(false) keeps the saved account, and logout(true) forgets it.
        assertEquals("gamer", AccountManager.currentAccount()!!.username)
        GoPlaySDK.getInstance().logout(true)
        assertEquals(null, AccountManager.currentAccount())
    }

    companion object {
        const val WEB_CLIENT_ID = 0x7fff0001
        /**
         * The same id and secret are given to the server and the SDK, so the SDK's signatures
         * match what the server checks.
         */
        const val CLIENT_ID = "goplay-client-1"
        const val CLIENT_SECRET = "goplay-client-secret-of-32-bytes-or-more"
    }
}
