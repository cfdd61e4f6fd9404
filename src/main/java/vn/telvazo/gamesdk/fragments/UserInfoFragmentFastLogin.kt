/*
 * Checks the new username and password through a Form and sends them with updateQuickLogIn. A good
 * answer reuses readSession and finishLogin to store the new session and account, tell the game
 * with update.success and close the screen. A refused or failed request stores nothing and only
 * shows a dialog.
 */
package vn.telvazo.gamesdk.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.android.volley.Response
import org.json.JSONObject
import vn.telvazo.gamesdk.R
import vn.telvazo.gamesdk.core.GoPlayDialog
import vn.telvazo.gamesdk.core.cache.Account
import vn.telvazo.gamesdk.validator.Form
import vn.telvazo.gamesdk.validator.Validate
import vn.telvazo.gamesdk.validator.validator.NotEmptyValidator
import vn.telvazo.gamesdk.widgets.DialogManager
import vn.telvazo.gamesdk.widgets.ScoinButton
import vn.telvazo.gamesdk.widgets.ScoinEditText

/** Turns a quick-login (guest) account into a named one: a new username and a password. */
class UserInfoFragmentFastLogin : BaseFragment() {
    private lateinit var edtUsername: ScoinEditText
    private lateinit var edtPassword: ScoinEditText
    private val form = Form()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mParent = inflater.inflate(R.layout.fragment_user_info_fast_login, container, false)
        edtUsername = mParent.findViewById(R.id.edtUsername)
        edtPassword = mParent.findViewById(R.id.edtPassword)
        return mParent
    }

    override fun initVariables() {}

    override fun initActions() {
        // NotEmptyValidator makes whitespace-only input fail in both fields.
        form.addValidates(Validate(edtUsername).apply { addValidator(NotEmptyValidator(mContext)) })
        form.addValidates(Validate(edtPassword).apply { addValidator(NotEmptyValidator(mContext)) })
        mParent.findViewById<ScoinButton>(R.id.btnUpdate).setOnClickListener {
            // Each invalid field shows its error, and nothing is sent.
            if (!form.validate()) return@setOnClickListener
            showLoading(null, false)
            // The username is trimmed and the password sent as typed, the same way LoginFragment
            // does it.
            val username = edtUsername.text.toString().trim()
            val password = edtPassword.text.toString()
            nwHelper.updateQuickLogIn(TAG, username, password, null, Response.Listener<JSONObject> { response ->
                GoPlayDialog.hideLoading()
                val session = readSession(mContext, response) ?: return@Listener
                // The typed password becomes the saved credential, so a later tap on this saved
                // account logs in with the password.
                finishLogin(requireActivity(), session, Account(session.userId.toInt(), username, password), "vn.telvazo.sdk.update.success")
            }, Response.ErrorListener { error ->
                GoPlayDialog.hideLoading()
                // Unlike a failed login, this failure sends no event to the game.
                DialogManager.showPositiveDialog(mContext, getString(R.string.title_login_err), error.message ?: getString(R.string.maintain_error_message)) { _, _ -> }
            })
        }
    }
}
