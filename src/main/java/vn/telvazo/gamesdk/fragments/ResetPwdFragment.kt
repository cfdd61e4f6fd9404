/*
 * Lets a user reset a password with an OTP obtained by SMS. onCreate reads the phone number, user
 * name and goId from the fragment arguments, and onCreateView shows them as an SMS command and
 * short code that the user can send. initActions builds the validation form. requestChangePwd runs
 * when the confirm button is clicked or the OTP is fully typed. It validates the input and sends
 * it through nwHelper.resetPwdByOtp, whose success and error listeners close the loading dialog
 * and report the result. Because form is lateinit, initActions must run before requestChangePwd
 * can be reached.
 */
package vn.telvazo.gamesdk.fragments

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.android.volley.Response
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.json.JSONObject
import vn.telvazo.gamesdk.R
import vn.telvazo.gamesdk.eventObserver.EventBusManager
import vn.telvazo.gamesdk.eventObserver.GoPlayEvent
import vn.telvazo.gamesdk.helper.FirebaseHelper
import vn.telvazo.gamesdk.helper.ToastHelper
import vn.telvazo.gamesdk.models.GoPlayApiResponse
import vn.telvazo.gamesdk.models.GoPlaySession
import vn.telvazo.gamesdk.validator.Form
import vn.telvazo.gamesdk.validator.Validate
import vn.telvazo.gamesdk.validator.validator.NotEmptyValidator
import vn.telvazo.gamesdk.validator.validator.RegExpValidator
import vn.telvazo.gamesdk.validator.validator.SimplePasswordValidator
import vn.telvazo.gamesdk.widgets.DialogManager
import vn.telvazo.gamesdk.widgets.OtpInputView
import vn.telvazo.gamesdk.widgets.ScoinButton
import vn.telvazo.gamesdk.widgets.ScoinEditText

class ResetPwdFragment : BaseFragment(), View.OnClickListener {

    private lateinit var tvInstruction: TextView
    private lateinit var tvOtpCmd: TextView
    private lateinit var tvOtpDauSo: TextView
    private lateinit var otpInputView: OtpInputView
    private lateinit var editPasswordConfirm: ScoinEditText
    private lateinit var editPassword: ScoinEditText
    private lateinit var btnConfirm: ScoinButton
    private lateinit var btnBack: ImageButton
    private lateinit var btnClose: Button
    private lateinit var form: Form

    private var username: String = ""
    private var password = ""
    private var passwordConfirm = ""

    /**
     * Stays 0 when the arguments are null or lack "goId", and is shown and sent as that value.
     */
    private var goIdNumber: Int = 0
    private lateinit var phone: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing argument leaves an empty phone number in the instruction text rather than
        // failing.
        phone = arguments?.getString("phoneNumber") ?: ""
        username = arguments?.getString("userName") ?: ""
        goIdNumber = arguments?.getInt("goId") ?: 0
    }

    @SuppressLint("SetTextI18n")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        mParent = inflater.inflate(R.layout.fragment_reset_password, container, false)

        tvInstruction = mParent.findViewById(R.id.tvInstruction)
        tvOtpCmd = mParent.findViewById(R.id.tvOtpCmd)
        tvOtpDauSo = mParent.findViewById(R.id.tvOtpDauSo)
        otpInputView = mParent.findViewById(R.id.otpResetPwdView)
        editPasswordConfirm = mParent.findViewById(R.id.edtResetPwdConfirm)
        editPassword = mParent.findViewById(R.id.edtResetPwd)
        btnConfirm = mParent.findViewById(R.id.btnOtpConfirm)
        btnBack = mParent.findViewById(R.id.btn_back)
        btnClose = mParent.findViewById(R.id.btn_close)

        btnConfirm.setOnClickListener(this)
        btnBack.setOnClickListener(this)
        btnClose.setOnClickListener(this)

        // Typing the last OTP digit submits immediately, going through the same validation as the
        // confirm button.
        otpInputView.onOtpComplete = {
            requestChangePwd()
        }

        tvInstruction.text ="Vui lòng sử dụng SĐT $phone để lấy mã OTP khôi phục mật khẩu bằng cách:"
        // With goId 12345 the user is told to send "GO OTP 12345" to the short code below.
        tvOtpCmd.text = "GO OTP $goIdNumber"
        tvOtpDauSo.text = "8100"

        val btnSendSms = mParent.findViewById<ImageView>(R.id.btnSendSmsResetPwd)
        btnSendSms.setOnClickListener {
            // The intent reads the short code and body back from the TextViews, so the SMS always
            // matches what is on screen.
            val intent = Intent(Intent.ACTION_SENDTO).apply {
                data = Uri.parse("smsto:${tvOtpDauSo.text}")
                putExtra("sms_body", tvOtpCmd.text)
            }
            // Checking for a handler first avoids ActivityNotFoundException on devices with no
            // messaging app; a toast is shown instead.
            if (intent.resolveActivity(requireContext().packageManager) != null) {
                startActivity(intent)
            } else {
                Toast.makeText(
                    requireContext(),
                    "Không tìm thấy ứng dụng nhắn tin trong máy của bạn",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }

        return mParent
    }

    override fun initActions() {
        form = Form()

        val passwordValidate = Validate(editPassword)
        val passwordAgainValidate = Validate(editPasswordConfirm)

        passwordValidate.addValidator(NotEmptyValidator(mContext!!))
        passwordAgainValidate.addValidator(NotEmptyValidator(mContext!!))

        val passwordRegExp = RegExpValidator(
            mContext!!, R.string.validator_string_length
        )

        // Requires at least one lowercase letter, one uppercase letter and a length of 8 or more,
        // so "abcdefgH" passes and "abcdefgh" fails. The same validator instance is added to both
        // fields.
        passwordRegExp.setPattern("^(?=.*[a-z])(?=.*[A-Z]).{8,}$")
        passwordValidate.addValidator(passwordRegExp)
        passwordAgainValidate.addValidator(passwordRegExp)

        val simplePasswordValidator = SimplePasswordValidator(mContext!!)
        passwordValidate.addValidator(simplePasswordValidator)
        passwordAgainValidate.addValidator(simplePasswordValidator)

        form.addValidates(passwordValidate)
        form.addValidates(passwordAgainValidate)
    }

    override fun initVariables() {
        // Force-casts mContext to Activity and logs the screen under the "REGISTER" name.
        FirebaseHelper.sendScreenView(mContext as Activity, "REGISTER")
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnOtpConfirm -> requestChangePwd()
            R.id.lbl, R.id.btn_back -> parentFragmentManager.popBackStack()
            R.id.btn_close -> {
                // Posts the cancel action before finishing the host activity, so listeners learn
                // the flow was abandoned.
                EventBusManager.sendEvent(
                    GoPlayEvent.Action(
                        "vn.telvazo.sdk.login.cancel"
                    )
                )
                requireActivity().finish()
            }
        }
    }

    private fun requestChangePwd() {
        // Field rules run first, and on failure the method returns without touching the network.
        val isValid = form.validate()
        if (!isValid) {
            return
        }

        password = editPassword.text.toString()
        passwordConfirm = editPasswordConfirm.text.toString()

        // Each field has already passed the same rules on its own, so this only checks that the
        // two are equal.
        if (password != passwordConfirm) {
            ToastHelper.showToastError(mContext,"Mật khẩu không khớp")
            return
        }

        // Guards the confirm-button path, where the OTP may still be partly empty.
        if (!otpInputView.isOtpCompleteInput()) {
            ToastHelper.showToastError(mContext,"OTP chưa nhập")
            return
        }

        val otp = otpInputView.getOtp()

        // The loading dialog opened here is closed by both the success and the error listener.
        showLoading("", true)

        // goId is sent as its decimal string, for example 0 when no argument was given.
        nwHelper.resetPwdByOtp(TAG, goIdNumber.toString(), username, password, otp, onRegisterSuccess(), onRegisterError())
    }

    private fun onRegisterSuccess(): Response.Listener<JSONObject> {
        return Response.Listener { response ->
            logger.info(TAG, response.toString())

            // Dismiss loading dialog
            if (dialog != null && !(mContext as Activity).isFinishing && dialog!!.isShowing) {
                dialog!!.dismiss()
            }

            try {
                // The payload is typed as Any because only isSuccess and message are read from the
                // response.
                val responseType = object : TypeToken<GoPlayApiResponse<Any>>() {
                }.type

                val sessionResponse = Gson().fromJson<GoPlayApiResponse<Any>>(
                    response.toString(),
                    responseType
                )

                // The OTP is cleared only on success, but the message dialog appears either way
                // and its button pops the back stack in both cases.
                if (sessionResponse.isSuccess) {
                    otpInputView.clearOtp()
                }
                DialogManager.showPositiveDialog(
                    mContext,
                    "Thông báo",
                    sessionResponse.message
                ) { di, _ ->
                    di.dismiss()
                    parentFragmentManager.popBackStack()
                }
            } catch (e: Exception) {
                // A response that cannot be parsed is only printed; the loading dialog is already
                // gone and no dialog is shown.
                e.printStackTrace()
            }
        }
    }

    private fun onRegisterError(): Response.ErrorListener {
        return Response.ErrorListener { error ->
            // Dismiss loading dialog
            if (dialog != null && !(mContext as Activity).isFinishing && dialog!!.isShowing) {
                dialog!!.dismiss()
            }
            // The error text is logged to analytics when present, otherwise a fixed label is used;
            // the user sees the same maintenance toast in both cases.
            if (error != null && !TextUtils.isEmpty(error.message)) {
                FirebaseHelper.sendEvent(
                    "REGISTER",
                    "CONNECTION_ERROR",
                    error.message
                )
            } else {
                FirebaseHelper.sendEvent(
                    "REGISTER",
                    "CONNECTION_ERROR",
                    "CONNECTION_ERROR"
                )
            }
            ToastHelper.showToastError(
                mContext,
                this.mContext!!.getString(R.string.maintain_error_message)
            )
        }
    }

    /**
     * Opens RegisterSuccessFragment with the user name, the password last stored by
     * requestChangePwd and the given session. It replaces the container and is added to the back
     * stack, so back returns here.
     */
    private fun showDialog(sessionResponse: GoPlaySession) {
        val fragment = RegisterSuccessFragment()
        val transaction = parentFragmentManager.beginTransaction()

        val args = Bundle()
        args.putString("com.goplay.gamesdk.user_name", username)
        args.putString("com.goplay.gamesdk.user_pw", password)
        args.putParcelable(
            "com.goplay.gamesdk.user",
            sessionResponse
        )
        fragment.arguments = args

        transaction.replace(R.id.container, fragment)
        transaction.addToBackStack(null)
        transaction.commit()
    }
}
