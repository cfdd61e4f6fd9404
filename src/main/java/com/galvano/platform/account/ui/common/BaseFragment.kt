/*
 * Base fragment for screens hosted by a JoypleActivity. It keeps a reference to that activity,
 * inflates the layout id given at construction, and forwards keyboard, sync-flag, visibility,
 * navigation and result calls to the activity. onCreate registers the fragment with the activity
 * through fragmentOnStart. The instance is retained across activity recreation, so onAttach swaps
 * in the new activity before any later forwarding call.
 */
package com.galvano.platform.account.ui.common

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.galvano.platform.common.log.JoypleLogger

open class BaseFragment : Fragment {
    /**
     * This is a var because onAttach replaces it whenever the fragment is attached to a
     * JoypleActivity context.
     */
    private var _joypleActivity: JoypleActivity
    private val _fragmentType: FragmentType
    private val layoutId: Int

    // ============================================================
    // VARIABLE
    // ============================================================
    protected var rootView: View? = null

    // ============================================================
    // CONSTRUCTOR
    // ============================================================
    constructor(
        joypleActivity: JoypleActivity,
        fragmentType: FragmentType,
        layoutId: Int
    ) {
        _joypleActivity = joypleActivity
        _fragmentType = fragmentType
        this.layoutId = layoutId
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A retained instance is attached again to the activity that replaced the destroyed one.
        (context as? JoypleActivity)?.let { _joypleActivity = it }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Retaining keeps this instance, with its constructor-supplied activity, type and layout,
        // when the activity is recreated.
        this.setRetainInstance(true)
        _joypleActivity.fragmentOnStart(this)

        JoypleLogger.v("[BaseFragment] onCreate");
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // This runs on every view creation, before the layout check, so the activity's end-sync
        // hook fires even when no view is produced.
        flagEndSync()

        // The value -1 means no layout. The method then returns a null view and leaves rootView
        // untouched.
        if (layoutId == -1) {
            JoypleLogger.e("[BaseFragment] Galvano.getStaticContext() is null");
            return null;
        }

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(layoutId, container, false);
        return rootView;
    }

    /**
     * JoypleActivity uses this type's name as the fragment tag and as the back-stack entry name.
     */
    val fragmentType: FragmentType
        get() = _fragmentType

    protected val joypleActivity: JoypleActivity
        get() = _joypleActivity

    protected fun hideSoftKeyboard(v: View) {
        _joypleActivity.hideSoftKeyboard(v)
    }

    protected fun showSoftkeyboard(v: View) {
        _joypleActivity.showSoftkeyboard(v)
    }

    protected fun flagStartSync(): Boolean {
        return _joypleActivity.flagStartSync()
    }

    protected fun flagEndSync() {
        _joypleActivity.flagEndSync()
    }

    protected fun setMainVisibility(visibility: Int) {
        _joypleActivity.setMainVisibility(visibility)
    }

    protected fun fragmentSwitch(newFragment: BaseFragment) {
        _joypleActivity.fragmentSwitch(newFragment)
    }

    protected fun fragmentBack() {
        // Back navigation is delegated to the activity's fragmentPushBack. This class does not pop
        // the back stack itself.
        _joypleActivity.fragmentPushBack()
    }

    protected fun finish() {
        // Passes this fragment so the activity knows which screen is finishing.
        _joypleActivity.fragmentFinish(this)
    }

    protected fun setResult(resultCode: Int, data: Intent? = null) {
        // Sets the hosting activity's result. data defaults to null.
        _joypleActivity.setResult(resultCode, data)
    }

    companion object {
        const val TAG = "BaseFragment"
    }
}
