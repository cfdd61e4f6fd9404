/*
 * Shows a newly registered account's username and password in two text fields, taken from the
 * fragment arguments, and lets the user go back or finish. onCreate pulls the session object out
 * of the arguments, and onCreateView then reads the name and password strings and fills the
 * fields. On finish, when type matches the login-update constant, the session is posted as a login
 * success event over the event bus and the hosting activity closes with RESULT_OK.
 */
package vn.telvazo.gamesdk.fragments

import android.app.Activity
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import vn.telvazo.gamesdk.R
import vn.telvazo.gamesdk.eventObserver.EventBusManager
import vn.telvazo.gamesdk.eventObserver.GoPlayEvent
import vn.telvazo.gamesdk.models.GoPlaySession
import vn.telvazo.gamesdk.utils.Constants
import vn.telvazo.gamesdk.widgets.ScoinButton
import vn.telvazo.gamesdk.widgets.ScoinEditText

class RegisterSuccessFragment : BaseFragment(), View.OnClickListener {
    private var args: Bundle? = null
    private var username: String? = null
    private var password: String? = null
    private var user: GoPlaySession? = null

    private var type = 0

    private var editUsername: ScoinEditText? = null
    private var editPassword: ScoinEditText? = null
    private var btnFinish: ScoinButton? = null
    private var btnBack: ImageButton? = null
    private var btnClose: Button? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // API 33 and later use the typed getParcelable overload, and older versions fall back to
        // the untyped one. requireArguments throws if the fragment was created without arguments.
        user =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                requireArguments().getParcelable(
                    "com.goplay.gamesdk.user",
                    GoPlaySession::class.java
                )
            } else {
                requireArguments().getParcelable("com.goplay.gamesdk.user")
            }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        mParent = inflater.inflate(R.layout.fragment_register_success, container, false)
        // Must run before the setText calls below, because it fills username and password; a
        // missing key leaves that value null.
        processArguments()
        editUsername = mParent.findViewById(R.id.edt_username)
        editUsername!!.setText(username)
        editPassword = mParent.findViewById(R.id.edt_password)
        editPassword!!.setText(password)

        btnFinish = mParent.findViewById(R.id.btn_finish)
        btnBack = mParent.findViewById(R.id.btn_back)
        btnClose = mParent.findViewById(R.id.btn_close)
        btnClose!!.visibility = View.INVISIBLE

        btnFinish!!.setOnClickListener(this)
        btnBack!!.setOnClickListener(this)
        btnClose!!.setOnClickListener(this)
        return mParent
    }

    override fun initActions() {}

    override fun initVariables() {}

    /**
     * Keeps the arguments bundle in args and reads each string only when its key is present, so
     * absent keys never overwrite earlier values.
     */
    private fun processArguments() {
        arguments?.let {
            args = it
            if (args!!.containsKey("com.goplay.gamesdk.user_name")) {
                username = args!!.getString("com.goplay.gamesdk.user_name")
            }
            if (args!!.containsKey("com.goplay.gamesdk.user_pw")) {
                password = args!!.getString("com.goplay.gamesdk.user_pw")
            }
        }
    }

    override fun onClick(v: View) {
        val buttonId = v.id
        if (buttonId == R.id.btn_finish) {
            // Finish acts only when type equals the login-update constant; for any other value the
            // tap does nothing.
            if (type == Constants.GOPLAY_SDK_LOGIN_UPDATE) {
                val loginData = Bundle()
                loginData.putParcelable("com.goplay.gamesdk.user", user)
                EventBusManager.sendEvent(GoPlayEvent.Action("vn.telvazo.sdk.login.success", loginData))
                // Sends the result and closes the activity only while the fragment is still added,
                // so mContext is cast only when attached.
                if (isAdded) {
                    (mContext as Activity).setResult(Activity.RESULT_OK)
                    (mContext as Activity).finish()
                }
            }
        } else if (buttonId == R.id.btn_back) {
            // Returns to the previous fragment on the parent's back stack.
            parentFragmentManager.popBackStack()
        }
    }
}
