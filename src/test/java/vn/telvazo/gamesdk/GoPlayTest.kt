package vn.telvazo.gamesdk

import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.galvano.platform.SdkHost
import com.galvano.platform.stub.AndroidKeyStoreStandIn
import com.galvano.platform.stub.GoPlayServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import vn.telvazo.gamesdk.core.GoPlaySDK
import vn.telvazo.gamesdk.core.cache.AccountManager
import vn.telvazo.gamesdk.eventObserver.EventBusManager
import vn.telvazo.gamesdk.eventObserver.GoPlayEvent
import vn.telvazo.gamesdk.helper.GoPlayPreferenceHelper
import vn.telvazo.gamesdk.models.GoPlaySession

@RunWith(RobolectricTestRunner::class)
class GoPlayTest {
    private val server = GoPlayServer(CLIENT_ID, CLIENT_SECRET)
    private lateinit var game: Activity
    private val events = java.util.Collections.synchronizedList(mutableListOf<GoPlayEvent.Action>())

    @Before
    fun setUp() {
        AndroidKeyStoreStandIn.install()
        game = SdkHost.activity()
        GoPlayPreferenceHelper.getInstance(game).apiDomain = server.url()
        GoPlaySDK.getInstance().init(game, true, CLIENT_ID, CLIENT_SECRET)
        EventBusManager.observerGoPlayEvent(this, { if (it is GoPlayEvent.Action) events += it })
    }

    @After
    fun tearDown() = server.stop()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun waitFor(done: () -> Boolean) = repeat(500) { if (!done()) { Thread.sleep(10); idle() } }

    /** The login screen that manualLogin opens. */
    private fun loginScreen(): Activity {
        GoPlaySDK.getInstance().manualLogin()
        return Robolectric.buildActivity(AuthenActivity::class.java, shadowOf(game).nextStartedActivity).setup().get()
    }

    private fun views(view: View): List<View> = listOf(view) + ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { views(group.getChildAt(it)) } } ?: emptyList())
    private fun Activity.shown() = views(window.decorView).filter { it.isShown }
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
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()

        screen.type("Password", "Secret123")
        screen.tap("Login")
        waitFor { events.isNotEmpty() }
        val success = events.single()
        assertEquals("vn.telvazo.sdk.login.success", success.actionName)
        val session = success.bundle.getParcelable<GoPlaySession>("com.goplay.gamesdk.user")!!
        assertEquals("gamer" to server.users["gamer"]!!.id.toLong(), session.userName to session.userId)
        assertEquals("gamer", AccountManager.currentAccount()!!.username)
        assertTrue(screen.isFinishing)
    }

    companion object {
        const val CLIENT_ID = "goplay-client-1"
        const val CLIENT_SECRET = "goplay-client-secret-of-32-bytes-or-more"
    }
}
