/*
 * Base fragment that, during onCreate, sets up shared helpers and a transparent progress dialog,
 * then lets subclasses run their own setup. The helpers are a logger, a preference helper and a
 * network helper; the network helper is configured with the SDK sandbox flag and the client
 * credentials stored in preferences. Subclasses supply initVariables, called at the end of
 * onCreate once the helpers exist, and initActions, called from onViewCreated once the view
 * exists. Network requests tagged with the class name are cancelled on detach, and the dialog is
 * dismissed on destroy. showLoading reuses or rebuilds that dialog and stores it in
 * GoPlayDialog.loading.
 */
package vn.telvazo.gamesdk.fragments

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import vn.telvazo.gamesdk.R
import vn.telvazo.gamesdk.core.GoPlaySDK
import vn.telvazo.gamesdk.helper.FirebaseHelper
import vn.telvazo.gamesdk.core.GoPlayDialog
import vn.telvazo.gamesdk.helper.GoPlayLogHelper
import vn.telvazo.gamesdk.helper.GoPlayNetworkHelper
import vn.telvazo.gamesdk.helper.GoPlayPreferenceHelper

abstract class BaseFragment : Fragment() {

    /**
     * Runtime subclass simple name; subclasses pass it as the request tag, and onDetach hands the
     * same value to cancelRequests.
     */
    protected val TAG: String = javaClass.simpleName
    protected lateinit var mParent: View
    protected lateinit var mContext: Context
    protected lateinit var logger: GoPlayLogHelper
    protected lateinit var preferenceHelper: GoPlayPreferenceHelper
    protected lateinit var nwHelper: GoPlayNetworkHelper
    protected var dialog: ProgressDialog? = null
    protected var dialogView: View? = null

    override fun onAttach(context: Context) {
        // Stores the host activity rather than the given context; the Activity casts in
        // showLoading and in subclasses depend on this.
        mContext = requireActivity()
        super.onAttach(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mContext = requireActivity()
        FirebaseHelper.initializeAnalyticsTracker(mContext.applicationContext)
        this.logger = GoPlayLogHelper(mContext)
        this.preferenceHelper = GoPlayPreferenceHelper.getInstance(mContext)
        this.nwHelper = GoPlayNetworkHelper.getInstance(mContext)
        val isSandBox = GoPlaySDK.getInstance().isSandBoxEnv
        // The !! makes onCreate throw if the client id or secret has not been stored in
        // preferences before this fragment is created.
        val clientId = preferenceHelper.clientId!!
        val clientSecret = preferenceHelper.clientSecret!!
        this.nwHelper.init(isSandBox, clientId, clientSecret)
        dialog = ProgressDialog(mContext)
        val inflater =
            requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflated without a parent; showLoading later installs this view as the dialog's content.
        dialogView = inflater.inflate(R.layout.progress_dialog_with_bg, null)
        // A transparent window background lets the inflated layout's own background show instead
        // of the default dialog frame.
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val loadingText = dialogView!!.findViewById<TextView>(R.id.progress_dialog_msg)
        // Default text only; showLoading overwrites it each time the dialog is shown.
        loadingText.text = mContext.getString(R.string.loading)
        // Runs after every helper above is assigned, so subclass setup can use logger,
        // preferenceHelper and nwHelper.
        initVariables()
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?): View? {
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onDestroy() {
        if (dialog != null) {
            // Dismissing a still-visible dialog here keeps it from outliving the fragment.
            if (dialog!!.isShowing) {
                dialog!!.dismiss()
            }
        }
        super.onDestroy()
    }

    override fun onDetach() {
        // Cancels pending requests carrying this fragment's tag, so their listeners are not
        // invoked once the fragment has left its activity.
        nwHelper.cancelRequests(TAG);
        super.onDetach()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs after the view exists, so subclasses that bind views before calling super can
        // reference them in initActions.
        initActions()
    }

    /**
     * Recreates the dialog and its view only when dialog is null, reusing dialogView otherwise.
     */
    fun showLoading(msg: String?, isCancelable: Boolean) {
        if (dialog == null) {
            dialog = ProgressDialog(mContext)
            val inflater =
                requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            dialogView = inflater.inflate(R.layout.progress_dialog_with_bg, null)
            dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }

        // Only ever sets non-cancelable; passing true leaves whatever cancelable setting the
        // dialog already had.
        if (!isCancelable) {
            dialog!!.setCancelable(false)
        }

        // Skips showing when the activity is closing, since a dialog cannot be attached to a
        // finishing window.
        if (!(mContext as Activity).isFinishing) {
            dialog!!.show()

            val loadingText = dialogView!!.findViewById<TextView>(R.id.progress_dialog_msg)
            if (TextUtils.isEmpty(msg)) {
                loadingText.text = mContext.getString(R.string.loading)
            } else {
                loadingText.text = msg
            }
            // Content is set after show(), with the message already written into dialogView.
            dialog!!.setContentView(dialogView!!)
            // Stores the dialog in the shared GoPlayDialog.loading field.
            GoPlayDialog.loading = dialog
        }
    }

    /**
     * Subclass hook called at the end of onCreate, before any view exists.
     */
    protected abstract fun initVariables()

    /**
     * Subclass hook called from onViewCreated, after the fragment view is created.
     */
    protected abstract fun initActions()
}
