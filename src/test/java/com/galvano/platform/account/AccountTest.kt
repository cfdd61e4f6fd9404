/*
 * Tests the account flows of the SDK without screens: guest, email and linked logins, account
 * management, merging, withdrawal, guest reset and the country code. Each test gets a fresh game
 * activity, a PlatformServer initialized against it and an expired session, then calls the public
 * Joyple.Auth API or JoypleAuthService directly. Results are awaited through SdkHost.await and
 * checked by their error codes, and the server's own account records are inspected to see what the
 * SDK changed there. Internal JoypleAuthService methods take a Kotlin function, so cb adapts the
 * awaited callback to them.
 */
package com.galvano.platform.account

import android.app.Activity
import android.view.View
import com.galvano.platform.Joyple
import com.galvano.platform.SdkHost
import com.galvano.platform.SdkHost.await
import com.galvano.platform.account.net.Profile
import com.galvano.platform.common.JoypleGameInfoManager
import com.galvano.platform.common.core.AuthType
import com.galvano.platform.common.core.IJoypleResultCallback
import com.galvano.platform.common.core.JoypleResult
import com.galvano.platform.common.core.JR
import com.galvano.platform.common.core.JoypleSharedPreferenceManager
import com.galvano.platform.stub.PlatformServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class AccountTest {
    /**
     * A new server for each test instance, stopped in tearDown.
     */
    private val server = PlatformServer(SdkHost.CLIENT_SECRET)
    private lateinit var game: Activity
    /**
     * A getter rather than a stored value, so every use reads the current singleton.
     */
    private val auth get() = JoypleAuthService.instance

    @Before
    fun setUp() {
        game = SdkHost.activity()
        // Blocks until initialization has answered, so every test starts with the SDK set up.
        SdkHost.initialize(game, server)
        // Expires the session after initialization, so checks like guest reset's refusal before
        // any login run without a live session.
        JoypleSession.instance.expires()
    }

    @After
    fun tearDown() = server.stop()

    /**
     * Wraps the SDK's callback as the function type that JoypleAuthService's own methods take.
     */
    private fun <T> cb(callback: IJoypleResultCallback<T>): (JoypleResult<T>) -> Unit = { callback.onResult(it) }

    private fun guestLogin() = await<Void> { Joyple.Auth.LoginWithType(game, AuthType.GUEST, it) }

    @Test
    fun guestLogsInKeepsTokensAndLogsOut() {
        assertTrue(guestLogin().isSuccess)
        // The login must leave the service both logged in and marked as a guest.
        assertTrue(auth.isLoggedIn() && auth.isGuestUser(game))
        // single() also proves the guest login created exactly one user on the server.
        assertEquals(server.accounts.users.single().key, Profile.loginUserKey)
        assertEquals(AuthType.GUEST, auth.currentAuthType)

        // the next start logs in with the kept tokens, as the same user
        JoypleSession.instance.resetSessionStateOnly()
        // Login without a type uses the tokens kept from the guest login.
        assertTrue(await<Void> { Joyple.Auth.Login(game, it) }.isSuccess)
        // The token login matched the existing user, so no second user was made.
        assertEquals(1, server.accounts.users.size)

        assertTrue(await<Void> { Joyple.Auth.Logout(game, it) }.isSuccess)
        assertFalse(auth.isLoggedIn())
        // Once logged out, both a token login and a second logout are refused with the codes
        // checked here.
        assertEquals(-514, await<Void> { Joyple.Auth.Login(game, it) }.errorCode)
        assertEquals(-540, await<Void> { Joyple.Auth.Logout(game, it) }.errorCode)
    }

    @Test
    fun aMaintenanceStopsTheLoginOfAllButItsBypassUsers() {
        assertTrue(guestLogin().isSuccess)
        val key = Profile.loginUserKey
        // The server takes seconds, so now is in seconds; the window from now - 60 to now + 3600
        // began a minute ago and runs an hour, so a maintenance is in force.
        val now = System.currentTimeMillis() / 1000
        // Each call sets the server's maintenance notice, then logs in again from the kept tokens.
        fun relogin(check: JSONObject): JoypleResult<Void>? {
            server.maintenance = JSONObject().put("joyple_check", check).put("info", JSONObject().put("idx", 1).put("title", "Maintenance")
                .put("content", "Back soon").put("url", "").put("platform", 0).put("gserver", "").put("start_date", now - 60).put("end_date", now + 3600))
            // Drops only the session state, so the login below goes through the token path and
            // meets the maintenance check.
            JoypleSession.instance.resetSessionStateOnly()
            var result: JoypleResult<Void>? = null
            Joyple.Auth.Login(game) { result = it }
            // Waits up to about 10 seconds for either a result or a shown dialog, since a
            // maintenance notice may be shown before the login answers.
            repeat(1000) { if (result == null && ShadowDialog.getLatestDialog()?.isShowing != true) { Thread.sleep(10); SdkHost.idle() } }
            // Confirms the notice dialog when one is showing, which lets the login finish.
            ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.findViewById<View>(JR.id("joyple_dialog_confirm_1_btn"))?.performClick()
            // After the dialog is confirmed, waits again, about 10 seconds at most, for the
            // login's answer.
            repeat(1000) { if (result == null) { Thread.sleep(10); SdkHost.idle() } }
            return result
        }
        // a key that only stands inside a bypass key is not let through
        assertEquals(-517, relogin(JSONObject().put("flag", 1).put("bypass_userkey", "${key}0,other"))!!.errorCode)
        // A list with a space after the comma still lets the exact key through: "other, key"
        // matches key.
        assertTrue(relogin(JSONObject().put("flag", 1).put("bypass_userkey", "other, $key"))!!.isSuccess)
        // a notice without its bypass list is no bar
        assertTrue(relogin(JSONObject().put("flag", 1))!!.isSuccess)
    }

    @Test
    fun emailSignUpThenLoginAndItsErrors() {
        assertTrue(await<Void> { Joyple.Auth.LoginWithJoin(game, "p@example.com", "secret123", it) }.isSuccess)
        assertFalse(auth.isGuestUser(game))
        assertEquals("p@example.com", JoypleSharedPreferenceManager.getLoginEmail(game))
        // A second sign-up with the same address is refused.
        assertEquals(-113, await<Void> { Joyple.Auth.LoginWithJoin(game, "p@example.com", "secret123", it) }.errorCode)

        // A wrong password and an unknown address are refused with different codes, and the right
        // pair then logs in.
        assertEquals(-101, await<Void> { Joyple.Auth.LoginWithEmail(game, "p@example.com", "wrong1234", it) }.errorCode)
        assertEquals(-100, await<Void> { Joyple.Auth.LoginWithEmail(game, "q@example.com", "secret123", it) }.errorCode)
        assertTrue(await<Void> { Joyple.Auth.LoginWithEmail(game, "p@example.com", "secret123", it) }.isSuccess)
        assertEquals(AuthType.EMAIL, auth.currentAuthType)
    }

    @Test
    fun emailAccountManagement() {
        assertTrue(await<Void> { Joyple.Auth.LoginWithJoin(game, "m@example.com", "secret123", it) }.isSuccess)
        // Runs one management operation for the logged-in email account and waits for its answer.
        fun manage(op: EmailOperationType, email: String, pw: String) = await<Void> { Joyple.Auth.ManagementEmailAccount(game, op, email, pw, it) }
        // The duplicate check refuses an address already taken and passes a new one.
        assertEquals(-113, manage(EmailOperationType.EMAIL_DUPLICATE, "m@example.com", "").errorCode)
        assertTrue(manage(EmailOperationType.EMAIL_DUPLICATE, "new@example.com", "").isSuccess)
        // The password check compares against the current password; the email is not needed and
        // left empty.
        assertEquals(-114, manage(EmailOperationType.EMAIL_CHECK_PASSWORD, "", "nothis123").errorCode)
        assertTrue(manage(EmailOperationType.EMAIL_CHECK_PASSWORD, "", "secret123").isSuccess)
        // A too short new password is refused, a valid one accepted.
        assertEquals(-124, manage(EmailOperationType.EMAIL_CHANGE_PASSWORD, "", "short").errorCode)
        assertTrue(manage(EmailOperationType.EMAIL_CHANGE_PASSWORD, "", "newpass123").isSuccess)
        assertTrue(manage(EmailOperationType.EMAIL_FIND_PASSWD, "m@example.com", "").isSuccess)
        // The server recorded one password mail, for the known address only.
        assertEquals(listOf("m@example.com"), server.accounts.passwordMails)
        // Finding the password of an unknown address is refused and sends no mail.
        assertEquals(-100, manage(EmailOperationType.EMAIL_FIND_PASSWD, "x@example.com", "").errorCode)
    }

    @Test
    fun guestLinksEmailThenUnlinkKeepsTheLastLink() {
        assertTrue(guestLogin().isSuccess)
        assertTrue(await<Void> { Joyple.Auth.LinkServiceWithEmail(game, "g@example.com", "secret123", it) }.isSuccess)
        // Linking added the email to the guest's own user on the server; single() also shows no
        // second user was made.
        assertEquals(setOf(1, 3), server.accounts.users.single().services.keys)
        // a second email cannot be linked to the same account
        assertEquals(-121, await<Void> { Joyple.Auth.LinkServiceWithEmail(game, "h@example.com", "secret123", it) }.errorCode)

        // Unlinking the email from the guest account succeeds, as the guest login remains.
        assertTrue(await<Void> { Joyple.Auth.UnLinkServiceWithAuthType(game, AuthType.EMAIL, it) }.isSuccess)
        // an email account's only login stays
        assertTrue(await<Void> { Joyple.Auth.LoginWithJoin(game, "only@example.com", "secret123", it) }.isSuccess)
        // Refused because the email is that account's only login.
        assertEquals(-153, await<Void> { Joyple.Auth.UnLinkServiceWithAuthType(game, AuthType.EMAIL, it) }.errorCode)
    }

    @Test
    fun duplicateLinkIsVerifiedAndMerged() {
        // Makes a user that already owns the email, then logs in a separate guest.
        assertTrue(await<Void> { Joyple.Auth.LoginWithJoin(game, "d@example.com", "secret123", it) }.isSuccess)
        val emailUser = server.accounts.users.single()
        JoypleSession.instance.expires()
        assertTrue(guestLogin().isSuccess)

        // Linking an email that belongs to another user is refused, which leads to verify and
        // merge.
        assertEquals(-122, await<Void> { Joyple.Auth.LinkServiceWithEmail(game, "d@example.com", "secret123", it) }.errorCode)
        // The verification answers with the user key of the account that owns the email.
        val verified = await { Joyple.Auth.RequestVerifyAccount(game, it) }
        assertEquals(emailUser.key, verified.content!!.optString("userkey"))
        // Merging into the email user with the key found above.
        assertTrue(await<Void?> { auth.requestMergeAccount(game, emailUser.key, cb(it)) }.isSuccess)
        // After the merge the server holds one user, carrying both links.
        assertEquals(setOf(1, 3), server.accounts.users.single().services.keys)
    }

    @Test
    fun withdrawnUserRevokesAndLogsInAgain() {
        assertTrue(guestLogin().isSuccess)
        val key = Profile.loginUserKey
        // Withdrawing logs the player out.
        assertTrue(await<Void> { Joyple.Auth.Withdraw(game, it) }.isSuccess)
        assertFalse(auth.isLoggedIn())

        val refused = guestLogin()
        // The withdrawn user's login is refused, and the error data carries the uid that
        // revokeWithdrawal needs.
        assertEquals(-127, refused.errorCode)
        assertEquals(key, refused.errorData!!.getString("uid"))
        // Revoking with that key also logs the player back in as the same user.
        assertTrue(await<Void?> { auth.revokeWithdrawal(game, key, cb(it)) }.isSuccess)
        assertTrue(auth.isLoggedIn())
        assertEquals(key, Profile.loginUserKey)
    }

    @Test
    fun guestResetAndItsRefusals() {
        // Refused before any login, since there is no guest to reset.
        assertEquals(-540, await<Void?> { auth.resetGuest(game, cb(it)) }.errorCode)
        assertTrue(guestLogin().isSuccess)
        // checkExistGuest answers true while the guest exists, false after the reset.
        assertEquals(true, await<Boolean> { auth.checkExistGuest(game, cb(it)) }.content)
        assertTrue(await<Void?> { auth.resetGuest(game, cb(it)) }.isSuccess)
        // The reset removed the guest's user from the server.
        assertTrue(server.accounts.users.isEmpty())
        assertEquals(false, await<Boolean> { auth.checkExistGuest(game, cb(it)) }.content)

        assertTrue(await<Void> { Joyple.Auth.LoginWithJoin(game, "r@example.com", "secret123", it) }.isSuccess)
        // Refused for an email user, as only a guest can be reset.
        assertEquals(-500, await<Void?> { auth.resetGuest(game, cb(it)) }.errorCode)
    }

    @Test
    fun countryCodeComesFromTheServerTagAndChinaNeedsAChinaBuild() {
        assertTrue(await<Void> { Joyple.Auth.LoginWithJoin(game, "c@example.com", "secret123", it) }.isSuccess)
        // With the default settings the country code comes back empty.
        assertEquals("", await { auth.requestUserCountryCode(game, it) }.content)
        // Turns on the settings that make the SDK ask for a country code.
        JoypleGameInfoManager.GetInstance().setSdkSettings(JSONObject().put("country_select", true).put("policy_on_signup", true))
        // Gives the user a country tag on the server, which the SDK is expected to return.
        server.userTags[Profile.loginUserKey] = mutableMapOf("country" to "JP")
        // Clears the cached code so the next request reaches the server again.
        JoypleGameInfoManager.GetInstance().userCountryCode = ""
        assertEquals("JP", await { auth.requestUserCountryCode(game, it) }.content)

        // Adding a Chinese real name is refused in this build.
        assertEquals(-509, await<String?> { auth.addChineseRealName(game, "name", "id", cb(it)) }.errorCode)
    }
}
