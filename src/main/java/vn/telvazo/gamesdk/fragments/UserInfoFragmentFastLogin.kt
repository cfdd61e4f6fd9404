package vn.telvazo.gamesdk.fragments

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.android.volley.Response
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.json.JSONObject
import vn.telvazo.gamesdk.R
import vn.telvazo.gamesdk.core.GoPlayDialog
import vn.telvazo.gamesdk.core.cache.Account
import vn.telvazo.gamesdk.core.cache.AccountManager
import vn.telvazo.gamesdk.eventObserver.EventBusManager
import vn.telvazo.gamesdk.eventObserver.GoPlayEvent
import vn.telvazo.gamesdk.models.GoPlayApiResponse
import vn.telvazo.gamesdk.models.GoPlaySession
import vn.telvazo.gamesdk.models.TokenData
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
        form.addValidates(Validate(edtUsername).apply { addValidator(NotEmptyValidator(mContext)) })
        form.addValidates(Validate(edtPassword).apply { addValidator(NotEmptyValidator(mContext)) })
        mParent.findViewById<ScoinButton>(R.id.btnUpdate).setOnClickListener {
            if (!form.validate()) return@setOnClickListener
            showLoading(null, false)
            val username = edtUsername.text.toString().trim()
            val password = edtPassword.text.toString()
            nwHelper.updateQuickLogIn(TAG, username, password, null, Response.Listener<JSONObject> { response ->
                GoPlayDialog.hideLoading()
                val result = Gson().fromJson<GoPlayApiResponse<TokenData>>(response.toString(), object : TypeToken<GoPlayApiResponse<TokenData>>() {}.type)
                val session = if (result.isSuccess) GoPlaySession.deserialize(result.data) else null
                if (session == null) {
                    DialogManager.showPositiveDialog(mContext, getString(R.string.title_login_err), result.message) { _, _ -> }
                    return@Listener
                }
                preferenceHelper.setSession(session)
                AccountManager.saveAndSetCurrent(Account(session.userId.toInt(), username, password))
                EventBusManager.sendEvent(GoPlayEvent.Action("vn.telvazo.sdk.update.success", Bundle().apply { putParcelable("com.goplay.gamesdk.user", session) }))
                requireActivity().setResult(Activity.RESULT_OK)
                requireActivity().finish()
            }, Response.ErrorListener { error ->
                GoPlayDialog.hideLoading()
                DialogManager.showPositiveDialog(mContext, getString(R.string.title_login_err), error.message ?: getString(R.string.maintain_error_message)) { _, _ -> }
            })
        }
    }
}
