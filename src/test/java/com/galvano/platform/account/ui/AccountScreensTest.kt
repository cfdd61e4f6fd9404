/*
 * Tests the account screens end to end by typing into and tapping their Compose UI, as a player
 * would. Each test asks JoypleAuthService to open a screen, then SdkHost finds the proxy it starts
 * and shows the screen, runs the steps the test gives, and hands the screen's result back so the
 * SDK's callback fires. The callback's answer is collected through a CompletableFuture made by
 * answer and read with a 20 second limit after the screen closes. The setup fixes the login
 * screen's buttons to guest and email, which the tests rely on.
 */
package com.galvano.platform.account.ui

import android.app.Activity
import android.content.Intent
import android.app.Dialog
import android.view.View
import com.galvano.platform.account.model.JProfileUIState
import com.galvano.platform.account.net.Profile
import com.galvano.platform.account.ui.JoypleCustomerServiceActivity
import com.galvano.platform.common.core.JR
import com.galvano.platform.common.utils.CryptoUtil
import org.robolectric.shadows.ShadowDialog
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performTextReplacement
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
import com.galvano.platform.common.core.AuthType
import com.galvano.platform.common.core.JoypleProxyActivity
import com.galvano.platform.common.core.JoypleResult
import com.galvano.platform.common.core.JoypleSharedPreferenceManager
import com.galvano.platform.stub.PlatformServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit

/** Drives the account screens as the player does: the game opens them, the test types and taps. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h800dp")
class AccountScreensTest {
    /**
     * An empty rule, because the screens are Activities the SDK starts, not content the test sets.
     */
    @get:Rule
    val compose = createEmptyComposeRule()
    /**
     * A new server for each test instance, stopped in tearDown.
     */
    private val server = PlatformServer(SdkHost.CLIENT_SECRET)
    private lateinit var game: Activity
    private val auth get() = JoypleAuthService.instance

    @Before
    fun setUp() {
        // The game activity owns the app's list of started activities that SdkHost polls.
        game = SdkHost.activity()
        SdkHost.initialize(game, server)
        JoypleSession.instance.expires()
        // The login screen lists its buttons from this info, so it shows only Guest and Email.
        JoypleGameInfoManager.GetInstance().joypleAuthInfo = JoypleAuthInfo(null, listOf(
            JoypleUIInfo(AuthType.GUEST.loginType, "guest"), JoypleUIInfo(AuthType.EMAIL.loginType, "email")))
    }

    @After
    fun tearDown() = server.stop()

    private fun idle() = SdkHost.idle()

    /**
     * Waits for the SDK to start its proxy and returns the proxy with the screen it opened.
     */
    private fun opened() = SdkHost.proxied(game)

    /**
     * Returns the screen's result code after handing the result to the proxy.
     */
    private fun show(opened: Pair<JoypleProxyActivity, Intent>, play: () -> Unit) = SdkHost.show(game, opened, play)

    /**
     * A future and a callback that completes it, so the test can keep acting while the SDK's
     * answer is pending.
     */
    private fun <T> answer(): Pair<CompletableFuture<JoypleResult<T>>, (JoypleResult<T>) -> Unit> =
        CompletableFuture<JoypleResult<T>>().let { it to { r: JoypleResult<T> -> it.complete(r); Unit } }

    /** Waits for [text] to show, as the player waits for the server's answer. */
    private fun seen(text: String) = compose.waitUntil(20_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    private fun tap(text: String) = SdkHost.tap(compose, text)

    private fun close() = SdkHost.close(compose)

    /**
     * Waits for the field's label to show, then replaces the text of the editable node carrying
     * it.
     */
    private fun type(field: String, text: String) {
        seen(field)
        // Matching on a set-text action picks the input, not a label with the same text.
        compose.onNode(hasText(field) and hasSetTextAction()).performTextReplacement(text)
    }

    private fun loginScreen(play: () -> Unit): JoypleResult<Void?> {
        val (result, callback) = answer<Void?>()
        // Starts the login UI; the callback fires only once the screen's result reaches the proxy.
        auth.loginByUI(game, JoypleUIType.LOGIN_UI, callback)
        show(opened(), play)
        // Throws a TimeoutException if the SDK has not answered within 20 seconds of the screen
        // closing.
        return result.get(20, TimeUnit.SECONDS)
    }

    @Test
    fun loginScreenListsTheGamesButtonsClosesAndLogsInAGuest() {
        // Both configured buttons must show before the screen is closed without a login.
        val closed = loginScreen {
            seen("Guest")
            seen("Email")
            close()
        }
        // Closing the screen answers with an error, and no login took place.
        assertEquals(-501, closed.errorCode)
        assertFalse(auth.isLoggedIn())

        // A second login screen, where tapping Guest logs in.
        assertTrue(loginScreen { tap("Guest") }.isSuccess)
        assertTrue(auth.isLoggedIn() && auth.isGuestUser(game))
    }

    @Test
    fun emailScreensSignUpAnUnknownAddressAndLogInAKnownOne() {
        // An unknown address leads to sign-up: the address is entered, then a password is set and
        // the account is created.
        assertTrue(loginScreen {
            tap("Email")
            tap("로그인")
            seen("Enter your email.")
            type("이메일 계정", "new@example.com")
            tap("로그인")
            tap("비밀번호 등록하고 회원가입")
            type("비밀번호", "secret123")
            tap("가입하기")
        }.isSuccess)
        assertEquals("new@example.com", JoypleSharedPreferenceManager.getLoginEmail(game))
        // Logs out so the second pass starts from the login screen again.
        assertTrue(SdkHost.await<Void> { Joyple.Auth.Logout(game, it) }.isSuccess)

        // A known address leads to the password step; a wrong password shows its message and a
        // second try succeeds.
        assertTrue(loginScreen {
            tap("Email")
            type("이메일 계정", "new@example.com")
            tap("로그인")
            type("비밀번호", "wrong1234")
            tap("로그인")
            seen("The password is wrong.")
            type("비밀번호", "secret123")
            tap("로그인")
        }.isSuccess)
        assertEquals(AuthType.EMAIL, auth.currentAuthType)
    }

    @Test
    fun forgottenPasswordIsMailedFromTheEmailScreens() {
        // Creates two accounts and logs out of each, so the server knows both addresses.
        for (email in listOf("g@example.com", "f@example.com")) {
            assertTrue(SdkHost.await<Void> { Joyple.Auth.LoginWithJoin(game, email, "secret123", it) }.isSuccess)
            assertTrue(SdkHost.await<Void> { Joyple.Auth.Logout(game, it) }.isSuccess)
        }
        val closed = loginScreen {
            tap("Email")
            type("이메일 계정", "f@example.com")
            tap("로그인")
            tap("비밀번호가 생각나지 않습니까?")
            // the address is changed on the finding screen: the mail goes to, and names, the new one
            type("이메일 계정", "g@example.com")
            tap("다음")
            seen("A new password was sent to g@example.com")
            tap("OK")
            // After the mail, the screen returns to the email entry, and the test closes without
            // logging in.
            seen("로그인 또는 회원가입을 원하는 이메일을 입력해주세요.")
            close()
        }
        // Only the changed address got the mail.
        assertEquals(listOf("g@example.com"), server.accounts.passwordMails)
        assertEquals(-501, closed.errorCode)
    }

    /** Confirms the SDK's dialog that shows next. */
    private fun confirm(shown: Dialog?): Dialog {
        // A dialog counts only when it is a new one, not [shown], and is showing, so a dialog
        // already confirmed is never taken twice.
        val showing = { ShadowDialog.getLatestDialog().let { it != null && it != shown && it.isShowing } }
        // Waits up to 1000 rounds of 20 ms, about 20 seconds, for that dialog.
        repeat(1000) { if (!showing()) { Thread.sleep(20); idle() } }
        val dialog = ShadowDialog.getLatestDialog()
        // Looks up both confirm buttons; dialogs with two buttons show the second, and
        // single-button dialogs only the first.
        val ok = listOf("joyple_dialog_confirm_2_btn", "joyple_dialog_confirm_1_btn").map { dialog.findViewById<View>(JR.id(it)) }
        // Presses whichever of the two is visible, the two-button one first.
        ok.first { it.isShown }.performClick()
        idle()
        // Returning the dialog lets a following confirm wait for the next one.
        return dialog
    }

    @Test
    fun accountSettingsLinkAnEmailChangeItsPasswordAndDeleteTheAccount() {
        assertTrue(SdkHost.await<Void> { Joyple.Auth.LoginWithType(game, AuthType.GUEST, it) }.isSuccess)
        // The profile screen answers with its UI state once it closes.
        val (state, callback) = answer<JProfileUIState>()
        auth.showProfileByUI(game, callback)
        // Links an email, changes its password, then deletes the account; the screen must end with
        // the result code checked here.
        assertEquals(15004, show(opened()) {
            // The profile shows the logged-in user key once loaded.
            seen(Profile.loginUserKey)
            tap("계정 연동")
            tap("Link")
            type("이메일 계정", "a@example.com")
            type("비밀번호", "secret123")
            tap("회원가입 완료")
            // The linked address shows once the link is done.
            seen("a@example.com")

            tap("비밀번호 변경")
            type("비밀번호", "wrong1234")
            tap("다음")
            // A wrong current password shows its message before the right one is accepted.
            seen("The password is wrong.")
            type("비밀번호", "secret123")
            tap("다음")
            type("새 비밀번호", "secret456")
            tap("완료")
            seen("a@example.com")
            // Linking the email made it the current login type.
            assertEquals(AuthType.EMAIL, auth.currentAuthType)

            tap("Delete account")
            tap("Delete account")
            // Deleting asks through two dialogs in a row; each confirm waits for a dialog other
            // than the one before.
            confirm(confirm(null))
        })
        // The profile's answer reports a withdrawal.
        assertEquals(JProfileUIState.UIStateType.WITHDRAW, state.get(20, TimeUnit.SECONDS).content!!.uiStateType)
        // The withdrawn account's login is refused, even with the changed password.
        assertEquals(-127, SdkHost.await<Void> { Joyple.Auth.LoginWithEmail(game, "a@example.com", "secret456", it) }.errorCode)
    }

    @Test
    fun guestLinkScreenOpensCustomerServiceWithThePlayersDetailsAndCloses() {
        // The guest link screen is opened for a logged-in guest.
        assertTrue(SdkHost.await<Void> { Joyple.Auth.LoginWithType(game, AuthType.GUEST, it) }.isSuccess)
        val (state, callback) = answer<JProfileUIState>()
        auth.linkServiceWithGuestByUI(game, callback)
        show(opened()) {
            tap("Customer service")
            // Customer service is opened through a second proxy, found in the same app-wide list
            // of started activities.
            val (proxy, page) = opened()
            assertEquals(JoypleCustomerServiceActivity::class.java.name, page.component!!.className)
            val uid = page.getStringExtra("uid")!!
            // The uid extra is encrypted; decrypting it with the game's crypto info gives the
            // logged-in user key.
            assertEquals(Profile.loginUserKey, CryptoUtil.AesDecryptWithCryptoInfo(uid, JoypleGameInfoManager.GetInstance().cryptoInfo))
            assertEquals(SdkHost.CLIENT_SECRET, page.getStringExtra("client_secret"))
            ActivityScenario.launchActivityForResult<Activity>(page).use { screen ->
                @Suppress("DEPRECATION") screen.onActivity { it.onBackPressed() }
                // Its result goes back to the second proxy, after which the link screen is closed.
                shadowOf(proxy).receiveResult(page, screen.result.resultCode, screen.result.resultData)
            }
            close()
        }
        // Closing the link screen answers with the closed state.
        assertEquals(JProfileUIState.UIStateType.CLOSED, state.get(20, TimeUnit.SECONDS).content!!.uiStateType)
    }
}
