/*
 * Drives the login screen: each button starts a network call through nwHelper, and each answer
 * returns through one of the listener properties. A good answer goes through readSession and
 * finishLogin, which store the tokens and the account, send an event and close the activity;
 * UserInfoFragmentFastLogin reuses both. A refusal or a network error shows a dialog, and only a
 * login's network error also tells the game. Phone login and password reset open other fragments
 * on the back stack.
 */
package vn.telvazo.gamesdk.fragments

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ListView
import com.android.volley.Response
import com.android.volley.VolleyError
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.json.JSONObject
import vn.telvazo.gamesdk.R
import vn.telvazo.gamesdk.core.GoPlayDialog
import vn.telvazo.gamesdk.core.GoPlaySDK
import vn.telvazo.gamesdk.core.cache.Account
import vn.telvazo.gamesdk.core.cache.AccountAdapter
import vn.telvazo.gamesdk.core.cache.AccountManager
import vn.telvazo.gamesdk.enums.AccountType
import vn.telvazo.gamesdk.enums.LoginType
import vn.telvazo.gamesdk.eventObserver.EventBusManager
import vn.telvazo.gamesdk.eventObserver.GoPlayEvent
import vn.telvazo.gamesdk.helper.GoPlayPreferenceHelper
import vn.telvazo.gamesdk.models.CheckAuthenOtp
import vn.telvazo.gamesdk.models.GoPlayApiResponse
import vn.telvazo.gamesdk.models.GoPlaySession
import vn.telvazo.gamesdk.models.TokenData
import vn.telvazo.gamesdk.widgets.DialogManager
import vn.telvazo.gamesdk.widgets.ScoinButton
import vn.telvazo.gamesdk.widgets.ScoinEditText

/** A login answer's session, or null when the server refused it; the refusal's message is shown. */
internal fun readSession(context: Context, response: JSONObject): GoPlaySession? {
    // The anonymous TypeToken subclass keeps the generic TokenData type that erasure would lose,
    // so result.data is parsed as TokenData.
    val result = Gson().fromJson<GoPlayApiResponse<TokenData>>(response.toString(), object : TypeToken<GoPlayApiResponse<TokenData>>() {}.type)
    val session = if (result.isSuccess) GoPlaySession.deserialize(result.data) else null
    // The dialog appears whenever no session comes out, whether the server refused the login or
    // deserialize returned null.
    if (session == null) DialogManager.showPositiveDialog(context, context.getString(R.string.title_login_err), result.message) { _, _ -> }
    return session
}

/** Keeps the session and the account, tells the game with [action] and closes the login screen. */
internal fun finishLogin(activity: Activity, session: GoPlaySession, account: Account, action: String) {
    // Tokens are stored before the event is sent. apply updates memory at once, so code that
    // reacts to the event already reads the new session.
    GoPlayPreferenceHelper.getInstance(activity).setSession(session)
    AccountManager.saveAndSetCurrent(account)
    EventBusManager.sendEvent(GoPlayEvent.Action(action, Bundle().apply { putParcelable("com.goplay.gamesdk.user", session) }))
    activity.setResult(Activity.RESULT_OK)
    activity.finish()
}

/**
 * The login screen: username and password, a saved account, play as guest, or a phone number that
 * gets a one-time code; a forgotten password is reset by code. It ends with the login.success,
 * login.error or login.cancel event.
 */
class LoginFragment : BaseFragment() {
    /**
     * Set in onCreateView. initActions reads them, so it must run after the view is inflated.
     */
    private lateinit var edtUsername: ScoinEditText
    private lateinit var edtPassword: ScoinEditText
    private lateinit var edtPhone: ScoinEditText

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mParent = inflater.inflate(R.layout.fragment_login, container, false)
        edtUsername = mParent.findViewById(R.id.edtUsername)
        edtPassword = mParent.findViewById(R.id.edtPassword)
        edtPhone = mParent.findViewById(R.id.edtPhone)
        return mParent
    }

    override fun initVariables() {}

    override fun initActions() {
        // toMutableList makes a copy, so the adapter works on its own list.
        val accounts = AccountManager.allAccounts().toMutableList()
        mParent.findViewById<ListView>(R.id.lvAccounts).adapter = AccountAdapter(mContext, accounts) { login(it) }
        mParent.findViewById<ScoinButton>(R.id.btnLogin).setOnClickListener {
            val username = edtUsername.text.toString().trim()
            // The password is not trimmed, so its spaces count.
            val password = edtPassword.text.toString()
            if (username.isEmpty() || password.isEmpty()) DialogManager.showPositiveDialog(mContext, getString(R.string.title_login_err), getString(R.string.validator_empty)) { _, _ -> }
            else login(username, password)
        }
        mParent.findViewById<ScoinButton>(R.id.btnGuest).setOnClickListener { guestLogin() }
        mParent.findViewById<ScoinButton>(R.id.btnPhoneLogin).setOnClickListener {
            val phone = edtPhone.text.toString().trim()
            // An empty phone field does nothing and shows no message.
            if (phone.isNotEmpty()) open(PhoneLoginOtpFragment.newInstance(phone))
        }
        mParent.findViewById<Button>(R.id.btnForgotPassword).setOnClickListener {
            showLoading(null, false)
            // The lookup uses the username field with LoginType.GO_ID. Its failure goes to
            // onLookupError, so the game is not told about it.
            nwHelper.checkOtpType(TAG, edtUsername.text.toString().trim(), LoginType.GO_ID, onAccountFound, onLookupError)
        }
        mParent.findViewById<Button>(R.id.btn_close).setOnClickListener {
            EventBusManager.sendEvent(GoPlayEvent.Action("vn.telvazo.sdk.login.cancel"))
            // Closes the hosting activity and leaves the stored session and accounts untouched.
            requireActivity().finish()
        }
        // With autoLogin set, the current saved account logs in as soon as the buttons are wired;
        // with no current account nothing happens.
        if (GoPlaySDK.getInstance().autoLogin) AccountManager.currentAccount()?.let { login(it) }
    }

    /** A saved account logs in as it first did: with its password, as this device's guest, or by a code to its phone. */
    private fun login(account: Account) = when {
        // Order matters, because a saved credential wins even for a guest account. With credential
        // "" and type GUEST the account goes to guestLogin; with credential "" and any other type
        // it opens the code screen, using the username as the phone number.
        account.credential.isNotEmpty() -> login(account.username, account.credential)
        account.accountType == AccountType.GUEST.value -> guestLogin()
        else -> open(PhoneLoginOtpFragment.newInstance(account.username))
    }

    private fun guestLogin() {
        showLoading(null, false)
        // A null name and a "" password make the saved account take the server's name and an empty
        // credential, so a later tap on it picks the guest or phone branch by its type.
        nwHelper.guestLogin(TAG, onLogin(null, ""), onError)
    }

    private fun open(fragment: BaseFragment) {
        // addToBackStack lets Back return to this login screen.
        parentFragmentManager.beginTransaction().replace(R.id.container, fragment).addToBackStack(null).commit()
    }

    private fun login(username: String, password: String) {
        showLoading(null, false)
        nwHelper.login(TAG, username, password, onLogin(username, password), onError)
    }

    /** A login answer: the session is kept, the account saved, and the game told. */
    private fun onLogin(username: String?, password: String) = Response.Listener<JSONObject> { response ->
        GoPlayDialog.hideLoading()
        // A refused login stops here after readSession's dialog: nothing is stored and no event is
        // sent.
        val session = readSession(mContext, response) ?: return@Listener
        // The saved name is the typed username, else the session's name, else "". The password
        // becomes the credential that a later tap on the saved account logs in with.
        finishLogin(requireActivity(), session, Account(session.userId.toInt(), username ?: session.userName.orEmpty(), password, accountType = session.accountType),
            "vn.telvazo.sdk.login.success")
    }

    /** The server's lookup of the account whose password is forgotten: the reset screen gets its name, phone and GoPlay id. */
    private val onAccountFound = Response.Listener<JSONObject> { response ->
        GoPlayDialog.hideLoading()
        val check = Gson().fromJson(response.toString(), CheckAuthenOtp::class.java)
        // Only code 0 with at least one entry counts as found, and the first entry is used.
        val user = if (check.code == 0) check.data.firstOrNull() else null
        if (user == null) {
            DialogManager.showPositiveDialog(mContext, getString(R.string.title_login_err), check.message) { _, _ -> }
            return@Listener
        }
        // ResetPwdFragment has to read these same three argument keys.
        open(ResetPwdFragment().apply {
            arguments = Bundle().apply {
                putString("userName", user.accountName)
                putString("phoneNumber", user.mobile)
                putInt("goId", user.accountID)
            }
        })
    }

    /** A request that did not reach the server: the player is told why. */
    private val onLookupError = Response.ErrorListener { error ->
        GoPlayDialog.hideLoading()
        DialogManager.showPositiveDialog(mContext, getString(R.string.title_login_err), errorMessage(error)) { _, _ -> }
    }

    /** A login that did not reach the server: the game hears login.error, and the player is told why. */
    private val onError = Response.ErrorListener { error ->
        EventBusManager.sendEvent(GoPlayEvent.Action("vn.telvazo.sdk.login.error", Bundle().apply { putString("com.goplay.gamesdk.error", errorMessage(error)) }))
        // The game gets login.error first; then loading is hidden and the dialog shown, as for a
        // failed lookup.
        onLookupError.onErrorResponse(error)
    }

    /**
     * When Volley's error has no message, the generic maintain_error_message text is shown
     * instead.
     */
    private fun errorMessage(error: VolleyError) = error.message ?: getString(R.string.maintain_error_message)
}
