/*
 * Provides an abstract host activity for BaseFragment screens. Subclasses implement the sync-flag,
 * visibility and fragment-lifecycle hooks that fragments call through their base class. This class
 * adds or replaces fragments in one container and offers soft-keyboard helpers. It resets the
 * shared async UI state when destroyed. onCreate must run before addFragment or switchFragment,
 * because both use the fragment manager set there. setContentViewId must also be called first, or
 * the container id stays -1.
 */
package com.galvano.platform.account.ui.common

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.galvano.platform.common.core.JR
import com.galvano.platform.common.utils.JoypleUtils

abstract class JoypleActivity : FragmentActivity {
    /**
     * Assigned in onCreate. Any access before that throws UninitializedPropertyAccessException.
     */
    protected lateinit var _fragmentManager: FragmentManager

    /**
     * Stays -1 until a subclass calls setContentViewId. Every fragment transaction targets this
     * container.
     */
    private var _contentViewId = -1

    // ============================================================
    // CONSTRUCTOR
    // ============================================================
    constructor()

    // ============================================================
    // ABSTRACT
    // ============================================================
    abstract fun flagStartSync(): Boolean

    abstract fun flagEndSync()

    abstract fun setMainVisibility(visibility: Int)

    abstract fun fragmentOnStart(fragment: BaseFragment)

    abstract fun fragmentSwitch(nextFragment: BaseFragment)

    abstract fun fragmentFinish(currentFragment: BaseFragment)

    abstract fun fragmentPushBack()

    abstract fun getMainFragment(): FragmentType

    // ============================================================
    // PUBLIC
    // ============================================================
    @SuppressLint("CommitTransaction")
    fun addFragment(fragment: BaseFragment) {
        // Adds without a back-stack entry, so pressing back does not undo it. Plain commit throws
        // IllegalStateException if state has already been saved.
        val transaction = _fragmentManager.beginTransaction()
        transaction.add(_contentViewId, fragment, fragment.fragmentType.name)
        transaction.commit()
    }

    fun showSoftkeyboard(v: View) {
        val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        // SHOW_IMPLICIT only asks for the keyboard; the system may decline to show it.
        imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT)
    }

    fun hideSoftKeyboard(v: View) {
        val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        // With HIDE_NOT_ALWAYS, a keyboard the user opened explicitly stays open. A view with no
        // window token hides nothing.
        imm.hideSoftInputFromWindow(v.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
    }

    // ============================================================
    // PROTECTED
    // ============================================================
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Placed before any subclass sets its content view, because a window feature must be
        // requested before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        _fragmentManager = supportFragmentManager
    }

    protected fun setContentViewId(viewId: Int) {
        _contentViewId = viewId
    }

    @SuppressLint("CommitTransaction")
    fun switchFragment(fragment: BaseFragment) {
        val transaction = _fragmentManager.beginTransaction()
        // Only the two restriction screens skip the slide animations. Every other type gets the
        // enter, exit, pop-enter and pop-exit transitions.
        if (fragment.fragmentType != FragmentType.JOYPLE_FACEBOOK_RESTRICTION && fragment.fragmentType != FragmentType.JOYPLE_FACEBOOK_RESTRICTION_LINK) {
            transaction.setCustomAnimations(
                JR.anim("layout_leftin"),
                JR.anim("layout_leftout"),
                JR.anim("layout_rightin"),
                JR.anim("layout_rightout")
            )
        }
        transaction.replace(_contentViewId, fragment, fragment.fragmentType.name)
        // The back-stack entry takes the type name, the same string as the tag, so entries can be
        // found or popped by type.
        transaction.addToBackStack(fragment.fragmentType.name)
        // Allows commits after state is saved. If the activity is then restored, this transaction
        // is lost.
        transaction.commitAllowingStateLoss()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs on every destroy, including recreation after a configuration change, after the
        // framework teardown.
        JoypleUtils.resetAsyncJoypleUI()
    }

    companion object {
        private const val TAG = "JoypleActiviy2"
    }
}
