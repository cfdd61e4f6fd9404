/*
 * Phone-number login screen. The user requests an OTP, enters it, and is logged in; if the server
 * asks for a password update, the screen switches to a password form and submits the new password.
 * The phone number comes from the arguments in onCreate. onViewCreated binds views and click
 * handlers before calling super, which runs initActions to build the password validators. Each
 * request goes through nwHelper with TAG while GoPlayDialog shows a wait message. Success
 * listeners parse GoPlayApiResponse with Gson, save the session and account, broadcast an event
 * via EventBusManager and finish the activity. isSentOtp and otpTimer track whether an OTP is
 * currently valid.
 */
package vn.telvazo.gamesdk.fragments

import android.app.Activity
import android.os.Bundle
import android.os.CountDownTimer
import android.text.SpannableString
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import com.android.volley.Response
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.json.JSONObject
import vn.telvazo.gamesdk.R
import vn.telvazo.gamesdk.core.GoPlayDialog
import vn.telvazo.gamesdk.core.cache.Account
import vn.telvazo.gamesdk.core.cache.AccountManager
import vn.telvazo.gamesdk.enums.GoNextStep
import vn.telvazo.gamesdk.enums.LoginType
import vn.telvazo.gamesdk.eventObserver.EventBusManager
import vn.telvazo.gamesdk.eventObserver.GoPlayEvent
import vn.telvazo.gamesdk.helper.FirebaseHelper
import vn.telvazo.gamesdk.helper.ToastHelper
import vn.telvazo.gamesdk.models.GoPlayApiResponse
import vn.telvazo.gamesdk.models.GoPlaySession
import vn.telvazo.gamesdk.models.TokenData
import vn.telvazo.gamesdk.utils.ViewUtils
import vn.telvazo.gamesdk.validator.Form
import vn.telvazo.gamesdk.validator.Validate
import vn.telvazo.gamesdk.validator.validator.NotEmptyValidator
import vn.telvazo.gamesdk.validator.validator.RegExpValidator
import vn.telvazo.gamesdk.validator.validator.SimplePasswordValidator
import vn.telvazo.gamesdk.widgets.DialogManager
import vn.telvazo.gamesdk.widgets.OtpInputView
import vn.telvazo.gamesdk.widgets.ScoinButton
import vn.telvazo.gamesdk.widgets.ScoinEditText
import vn.telvazo.gamesdk.widgets.ScoinTextView

/**
 * Bundle key for the phone number; newInstance writes it and onCreate reads it back.
 */
private const val ARG_PHONE = "param1"
private const val ARG_PARAM2 = "param2"

class PhoneLoginOtpFragment : BaseFragment(), View.OnClickListener {
    /**
     * Raw phone argument; phoneNumber copies it with an empty-string fallback.
     */
    private var param1: String? = null
    private var param2: String? = null

    private lateinit var layoutOtp: View
    private lateinit var layoutPassword: View

    private lateinit var otpInputView: OtpInputView
    private lateinit var edtPassword: ScoinEditText
    private lateinit var edtRePassword: ScoinEditText
    private lateinit var btnOtp: ScoinButton
    private lateinit var btnConfirmPassword: ScoinButton
    private lateinit var btnBack: ImageButton
    private lateinit var btnClose: Button
    private lateinit var tvOtpTitle: ScoinTextView
    private lateinit var tvOtpRemain: ScoinTextView

    private var otpTimer: CountDownTimer? = null
    /**
     * True from a successful OTP response with positive remaining seconds until the countdown
     * finishes; it decides whether btnOtp requests an OTP or submits one.
     */
    private var isSentOtp = false

    private lateinit var form: Form

    /**
     * Set in onCreate before bindView runs, so the OTP title and every request use the argument
     * value, or "" when none was passed.
     */
    private var phoneNumber = ""

    companion object {
        @JvmStatic
        fun newInstance(param1: String): PhoneLoginOtpFragment {
            val fragment = PhoneLoginOtpFragment()
            val args = Bundle()
            args.putString(ARG_PHONE, param1)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_phone_login_otp, container, false)
    }

    private fun bindView(view: View) {
        layoutOtp = view.findViewById(R.id.layoutOtp)
        tvOtpTitle = view.findViewById(R.id.tvOtpTitle)
        // Uses phoneNumber, which onCreate has already filled because views are bound later, in
        // onViewCreated.
        tvOtpTitle.text = "Mã OTP được gửi tới SĐT $phoneNumber"
        layoutPassword = view.findViewById(R.id.layoutPassword)

        otpInputView = view.findViewById(R.id.otpResetPwdView)
        edtPassword = view.findViewById(R.id.edtPassword)
        edtRePassword = view.findViewById(R.id.edtRePassword)
        tvOtpRemain = view.findViewById(R.id.tvOtpRemain)
        btnOtp = view.findViewById(R.id.btnOtp)
        btnConfirmPassword = view.findViewById(R.id.btnConfirmPassword)
        btnBack = view.findViewById(R.id.btn_back)
        btnClose = view.findViewById(R.id.btn_close)

        val note = view.findViewById<TextView>(R.id.tvOtpNote)
        note.text = makeOtpNoteText()
        note.textSize = 14f
        note.movementMethod = LinkMovementMethod.getInstance()

        btnBack.setOnClickListener(this)
        btnClose.setOnClickListener(this)
        // Starts login automatically once the OTP view reports every digit entered; loginWithOtp
        // still re-checks completeness.
        otpInputView.onOtpComplete = {
            loginWithOtp()
        }
    }

    private fun bindAction() {
        btnOtp.setOnClickListener {
            // The same button first requests an OTP and, while one is valid, submits it.
            if (isSentOtp) {
                loginWithOtp()
            } else {
                submitGetOtp(R.id.btnOtp)
            }
        }
        btnConfirmPassword.setOnClickListener {
            createPassword()
        }
    }

    private fun createPassword() {
        // Runs the validators built in initActions on both fields: not empty, at least 8
        // characters with lower and upper case, and the simple-password check. It stops silently
        // on failure.
        if (!form.validate()) return
        val pwd = edtPassword.text.toString().trim()
        val rePwd = edtRePassword.text.toString().trim()

        // Kiểm tra đã nhập đủ và hai mật khẩu có khớp nhau
        if (pwd.isEmpty() || rePwd.isEmpty()) {
            showError("Vui lòng nhập đủ 2 mật khẩu")
            return
        }
        // Matching is checked only after both fields individually pass validation.
        if (pwd != rePwd) {
            showError("2 mật khẩu không khớp")
            return
        }

        // Closed by hideLoading in both update listeners.
        GoPlayDialog.showSimple(mContext, "Vui lòng chờ")

        nwHelper.updateQuickLogIn(
            TAG,
            phoneNumber,
            pwd,
            "",
            onUpdateInfoSuccess(),
            onUpdateInfoError()
        )
    }

    private fun handleOtpResponse(response: JSONObject) {
        try {
            var isOk = false
            var errorMessage = "Lỗi sđt"
            // The anonymous TypeToken subclass keeps the generic argument, so Gson reads data as
            // an Int rather than losing the type.
            val type = object : TypeToken<GoPlayApiResponse<Int>>() {}.type
            val result = Gson().fromJson<GoPlayApiResponse<Int>>(
                response.toString(),
                type
            )
            if (result.isSuccess) {
                // data is the remaining OTP lifetime in seconds; for example 120 starts a
                // countdown showing 02:00.
                val remain = result.data
                // A success with data of 0 or less leaves isSentOtp false, so the button keeps
                // requesting a new OTP.
                if (remain > 0) {
                    isSentOtp = true
                    btnOtp.text = "Xác nhận"
                    startOtpCountdown(remain)
                } else if (result.message.isEmpty()) {
                    errorMessage = "Có lỗi. Vui lòng lấy OTP mới"
                }
                isOk = true
            } else {
                // On a server failure the server's own message is shown in the error dialog.
                errorMessage = result.message
            }
            if (!isOk) {
                DialogManager.showPositiveDialog(
                    mContext,
                    mContext.resources.getString(R.string.title_login_err),
                    errorMessage
                ) { dialog, _ ->
                    dialog.dismiss()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun loginWithOtp() {
        val otp = otpInputView.getOtp()
        // Requires both that every OTP box is filled and that the combined value is non-empty.
        if (!otpInputView.isOtpCompleteInput() || otp.isEmpty()) {
            showError("Vui lòng nhập OTP")
            return
        }

        GoPlayDialog.showSimple(mContext, "Vui lòng chờ")

        // The enum name doubles as the analytics category passed to both listeners.
        val loginType = LoginType.PHONE
        nwHelper.loginByOtp(
            TAG,
            phoneNumber,
            loginType,
            otp,
            onLoginSuccess(loginType.name),
            onLoginError(loginType.name)
        )
    }

    private fun onLoginError(type: String): com.android.volley.Response.ErrorListener =
        com.android.volley.Response.ErrorListener { error ->
            GoPlayDialog.hideLoading()

            // The error message is appended to the analytics label when present; otherwise a bare
            // CONNECTION_ERROR is sent.
            if (error != null && !TextUtils.isEmpty(error.message)) FirebaseHelper.sendEvent(
                type, "CONNECTION_ERROR", "CONNECTION_ERROR " + error.message
            )
            else FirebaseHelper.sendEvent(type, "CONNECTION_ERROR", "CONNECTION_ERROR")

            // Falls back to the maintenance string when the Volley error has no message.
            activity?.runOnUiThread {
                val errorMessage = error.message ?: getString(R.string.maintain_error_message)
                ToastHelper.showToastError(context, errorMessage)
            }
        }

    private fun onLoginSuccess(type: String): com.android.volley.Response.Listener<JSONObject> =
        com.android.volley.Response.Listener { response: JSONObject ->
            GoPlayDialog.hideLoading()
            try {
                var isOk = false
                var errorMessage = "Lỗi đăng nhập"
                // Same envelope as the OTP response, but data is parsed as TokenData.
                val typeObj = object : TypeToken<GoPlayApiResponse<TokenData>>() {}.type
                val result = Gson().fromJson<GoPlayApiResponse<TokenData>>(
                    response.toString(),
                    typeObj
                )
                if (result.isSuccess) {
                    FirebaseHelper.sendEvent(type, "SUCCESS", "SUCCESS")
                    // A null session leads to the "cannot read TokenInfo" dialog instead of login.
                    val user = GoPlaySession.deserialize(result.data)
                    if (user != null) {
                        // Lưu lại userInfo
                        preferenceHelper.setSession(user)

                        // Mật khẩu cần cập nhật trước khi đăng nhập
                        if (result.nextStep == GoNextStep.MustUpdatePwd.value) {
                            layoutOtp.visibility = View.GONE
                            layoutPassword.visibility = View.VISIBLE
                        } else {
                            // Lưu tài khoản đăng nhập
                            val account = Account(
                                user.userId.toInt(),
                                phoneNumber,
                                edtPassword.text.toString().trim()
                            )
                            AccountManager.saveAndSetCurrent(account)

                            // Gửi sự kiện đăng nhập thành công
                            val bundle = Bundle()
                            bundle.putParcelable("com.goplay.gamesdk.user", user)
                            EventBusManager.sendEvent(GoPlayEvent.Action("vn.telvazo.sdk.login.success", bundle))
                            // Đóng UI
                            if (!(mContext as Activity).isFinishing) {
                                (mContext as Activity).setResult(Activity.RESULT_OK)
                                (mContext as Activity).finish()
                            }
                        }

                        isOk = true
                    } else {
                        errorMessage = "Không đọc được TokenInfo"
                    }
                } else {
                    errorMessage = result.message
                }
                // Every failure branch, including a thrown-free parse with a bad session, reaches
                // this dialog with its own message.
                if (!isOk) {
                    DialogManager.showPositiveDialog(
                        mContext,
                        mContext.resources.getString(R.string.title_login_err),
                        errorMessage
                    ) { dialog, _ ->
                        dialog.dismiss()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

    /**
     * type is only the analytics category; the user always sees the generic maintenance toast,
     * never the server message.
     */
    private fun onRequestError(
        type: String
    ): com.android.volley.Response.ErrorListener =
        com.android.volley.Response.ErrorListener { error ->
            GoPlayDialog.hideLoading()

            if (!TextUtils.isEmpty(error.message))
                FirebaseHelper.sendEvent(
                    type,
                    "CONNECTION_ERROR",
                    "CONNECTION_ERROR " + error.message
                )
            else FirebaseHelper.sendEvent(type, "CONNECTION_ERROR", "CONNECTION_ERROR")

            ToastHelper.showToastError(mContext, mContext.getString(R.string.maintain_error_message))
        }

    private fun onRequestSuccess(requestId: Int): Response.Listener<JSONObject> =
        Response.Listener { response: JSONObject ->
            GoPlayDialog.hideLoading()

            // requestId is the view id passed to submitGetOtp; only btnOtp has handling, any other
            // id just hides the loading dialog.
            if (requestId == R.id.btnOtp) {
                handleOtpResponse(response)
                return@Listener
            }

        }

    private fun onUpdateInfoError(): com.android.volley.Response.ErrorListener =
        com.android.volley.Response.ErrorListener { error ->
            GoPlayDialog.hideLoading()
            // Also closes BaseFragment's progress dialog, if it is showing and the activity is
            // still alive.
            if (dialog != null) {
                if (!(mContext as Activity).isFinishing) {
                    if (dialog!!.isShowing) dialog!!.dismiss()
                }
            }

            // Password-update failures are reported under the CREATE_USERNAME analytics category.
            if (error != null && !TextUtils.isEmpty(error.message)) FirebaseHelper.sendEvent(
                "CREATE_USERNAME", "CONNECTION_ERROR", error.message
            )
            else FirebaseHelper.sendEvent("CREATE_USERNAME", "CONNECTION_ERROR", "CONNECTION_ERROR")

            ToastHelper.showToastError(
                mContext,
                mContext.getString(R.string.maintain_error_message)
            )
        }

    private fun onUpdateInfoSuccess(): com.android.volley.Response.Listener<JSONObject> =
        com.android.volley.Response.Listener { response: JSONObject ->
            GoPlayDialog.hideLoading()
            if (dialog != null) {
                if (!(mContext as Activity).isFinishing) {
                    if (dialog!!.isShowing) dialog!!.dismiss()
                }
            }

            try {
                var isOk = false
                var errorMessage = "Lỗi đăng nhập"
                val type = object : TypeToken<GoPlayApiResponse<TokenData>>() {}.type
                val result = Gson().fromJson<GoPlayApiResponse<TokenData>>(
                    response.toString(),
                    type
                )
                if (result.isSuccess) {
                    // The response is read like a login response: the TokenData becomes the saved
                    // session.
                    val user = GoPlaySession.deserialize(result.data)
                    if (user != null) {
                        // Lưu lại userInfo
                        preferenceHelper.setSession(user)

                        // Lưu tài khoản đăng nhập
                        val account = Account(
                            user.userId.toInt(),
                            phoneNumber,
                            edtPassword.text.toString().trim()
                        )
                        // The account is stored with the password just entered in edtPassword.
                        AccountManager.saveAndSetCurrent(account)

                        // Gửi sự kiện cập nhật thành công
                        val bundle = Bundle()
                        bundle.putParcelable("com.goplay.gamesdk.user", user)
                        EventBusManager.sendEvent(GoPlayEvent.Action("vn.telvazo.sdk.update.success", bundle))
                        // Đóng UI
                        requireActivity().finish()

                        isOk = true
                    } else {
                        errorMessage = "Không đọc được TokenInfo"
                    }
                } else {
                    errorMessage = result.message
                }

                if (!isOk) {
                    // Failures here are reported to analytics and shown as a toast rather than a
                    // dialog.
                    FirebaseHelper.sendEvent("CREATE_USERNAME", "ERROR", errorMessage)
                    ToastHelper.showToastError(mContext, errorMessage)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

    /**
     * A null message falls back to a generic error text.
     */
    private fun showError(message: String?) {
        DialogManager.showPositiveDialog(
            mContext,
            mContext.getResources().getString(R.string.title_login_err),
            message ?: "Có lỗi xảy ra"
        ) { dialog, which -> dialog.dismiss() }
    }

    private fun startOtpCountdown(seconds: Int) {
        // Cancelling first ensures a new OTP restarts the display instead of two timers writing to
        // tvOtpRemain.
        otpTimer?.cancel()
        // Total length is seconds × 1000 ms, with a tick every 1000 ms.
        otpTimer = object : CountDownTimer(seconds.toLong() * 1000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Integer division truncates; for example 125400 ms gives 125 s and shows 02:05.
                val sec = millisUntilFinished / 1000
                tvOtpRemain.text = String.format("%02d:%02d", sec / 60, sec % 60)
            }

            // Expiry resets isSentOtp, so the next btnOtp press requests a fresh OTP.
            override fun onFinish() {
                isSentOtp = false
                btnOtp.text = "Gửi OTP"
                tvOtpRemain.text = ""
            }
        }
        otpTimer?.start()
    }

    private fun submitGetOtp(requestId: Int) {
        // Hidden again in onRequestSuccess or onRequestError.
        GoPlayDialog.showSimple(mContext, "Vui lòng chờ")
        nwHelper.getAuthenOtp(
            TAG,
            phoneNumber,
            LoginType.PHONE,
            onRequestSuccess(requestId),
            onRequestError("getAuthenOtp")
        )
    }

    /**
     * Called from BaseFragment.onCreate; this screen needs no setup there.
     */
    override fun initVariables() {

    }

    /**
     * Called from BaseFragment.onViewCreated, which this class invokes after bindView, so
     * edtPassword and edtRePassword are already bound here.
     */
    override fun initActions() {
        form = Form()
        val pass = Validate(edtPassword)
        val rePwd = Validate(edtRePassword)

        //Mật khẩu không được trống
        pass.addValidator(NotEmptyValidator(mContext))
        rePwd.addValidator(NotEmptyValidator(mContext))

        // Độ dài tối thiểu 8 ký tự và có cả chữ thường và hoa
        val lengthMatch = RegExpValidator(mContext, R.string.validator_string_length)
        // Needs at least one lowercase and one uppercase letter and 8 or more characters in total;
        // "abcdEFGH" passes, while "abcdefgh" fails.
        lengthMatch.setPattern("^(?=.*[a-z])(?=.*[A-Z]).{8,}$")

        pass.addValidator(lengthMatch)
        rePwd.addValidator(lengthMatch)

        // Không cho phép mật khẩu quá đơn giản
        val passAgainstUser = SimplePasswordValidator(mContext)
        pass.addValidator(passAgainstUser)
        rePwd.addValidator(passAgainstUser)
        form.addValidates(pass)
        form.addValidates(rePwd)
    }

    /**
     * Builds the OTP help text, with bold phrases and a support link.
     */
    fun makeOtpNoteText(): SpannableString {
        val text = "Một số điện thoại có thể xác thực tối đa 5 tài khoản.\nSử dụng sim Viettel, Vina, Mobiphone.\nNếu không nhận tin nhắn OTP, vui lòng liên hệ tổng đài 1900 000 000 từ 8:00 - 22:00 (1000 đồng/ phút) hoặc nhắn tin CSKH để được tư vấn."
        val spannable = SpannableString(text)

        // In đậm
        ViewUtils.applyBold(spannable, "5 tài khoản")
        ViewUtils.applyBold(spannable, "1900 000 000")

        // Link
        val url = "https://support.example/cskh"
        // The link is clickable because bindView sets LinkMovementMethod on the note view.
        ViewUtils.applyLink(spannable, "CSKH", url)

        return spannable
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Views and listeners are bound before super, because super runs initActions, which wraps
        // the password fields in validators.
        bindView(view)
        bindAction()
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // arguments can be null, in which case phoneNumber stays empty.
        arguments?.let {
            param1 = it.getString(ARG_PHONE)
            param2 = it.getString(ARG_PARAM2)
        }
        phoneNumber = param1 ?: ""
    }

    override fun onDestroyView() {
        // Stops the countdown so its ticks do not write to views that have been destroyed.
        otpTimer?.cancel()
        super.onDestroyView()
    }

    /**
     * Back pops this fragment off the back stack; close broadcasts a login-cancel event and
     * finishes the host activity.
     */
    override fun onClick(v: View) {
        val id = v.id
        if (id == R.id.btn_back) {
            // Quay về layout trước đó
            parentFragmentManager.popBackStack()
        } else if (id == R.id.btn_close) {
            // Gửi sự kiện hủy đăng nhập
            EventBusManager.sendEvent(GoPlayEvent.Action("vn.telvazo.sdk.login.cancel"))
            // Đóng UI
            requireActivity().finish()
        }
    }
}
