/*
 * Measures the soft keyboard's height by showing an invisible popup with zero width and full
 * height, which resizes when the keyboard appears, and reports that height to a callback. The
 * popup's view gets a global layout listener at construction. On each layout pass it reads the
 * visible frame's bottom, keeps the largest bottom seen as the baseline with no keyboard, and
 * reports the gap. start stores the callback and shows the popup once the activity window is
 * attached; stop clears the callback, removes the listener and dismisses the popup.
 */
package com.galvano.platform.account.ui.compose.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.graphics.Rect
import android.os.Build
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.PopupWindow

import com.galvano.platform.common.log.JoypleLogger

class KeyboardHeightProvider(activity: Activity) : PopupWindow(activity) {
    private var heightMax = 0
    private val rootView = View(activity)
    private var heightListener: ((height: Int) -> Unit)? = null
    private val globalLayoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        if (contentView == null) return@OnGlobalLayoutListener

        val rect = Rect()
        rootView.getWindowVisibleDisplayFrame(rect)

        JoypleLogger.d("Rect: $rect")
        val bottom = rect.bottom
        // The tallest bottom seen stands for the frame without a keyboard; if the keyboard is
        // already up on the first pass, heights read 0 until a taller frame appears.
        if (bottom > heightMax) {
            heightMax = bottom
        }

        // Example: heightMax 2000 and bottom 1200 give 800; with the keyboard closed the gap is 0
        // and no navigation-bar correction is added.
        var keyboardHeight = heightMax - bottom
        if (keyboardHeight > 0) {
            keyboardHeight += getNavigationBarHeight(activity)
        }

        JoypleLogger.d("Keyboard height: $keyboardHeight, Rect bottom: ${rect.bottom}, Height max: $heightMax")
        heightListener?.invoke(keyboardHeight)
    }


    @SuppressLint("DiscouragedApi", "InternalInsetResource")
    fun getNavigationBarHeight(activity: Activity): Int {
        // 가로 모드는 보정 없음
        val orientation = activity.resources.configuration.orientation
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return 0
        }
        // SDK 30 이상은 보정 없음
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return 0
        }

        // 실제 디스플레이 크기
        val wm = activity.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = wm.defaultDisplay
        val rs = DisplayMetrics()
        display?.getRealMetrics(rs)

        // 현재 화면에 나오는 디스플레이 크기
        val ds = DisplayMetrics()
        display?.getMetrics(ds)

        // Full display height minus the height available to the app, e.g. 2340 - 2214 = 126.
        return rs.heightPixels - ds.heightPixels
    }

    init {
        contentView = rootView
        rootView.viewTreeObserver.addOnGlobalLayoutListener(globalLayoutListener)

        setBackgroundDrawable(null)
        width = 0
        height = ViewGroup.LayoutParams.MATCH_PARENT

        // Adjust-resize makes this popup's frame shrink above the keyboard, which is what the
        // layout listener measures.
        softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        inputMethodMode = INPUT_METHOD_NEEDED
    }

    fun start(listener: (height: Int) -> Unit) {
        heightListener = listener

        val parent: View = (contentView.context as Activity).window.decorView
        parent.post {
            if (!isShowing && parent.windowToken != null) {
                showAtLocation(parent, 0, 0, 0)
            }
        }
    }

    fun stop() {
        heightListener = null

        if (rootView.viewTreeObserver.isAlive) {
            rootView.viewTreeObserver.removeOnGlobalLayoutListener(globalLayoutListener)
        }

        if (isShowing) {
            dismiss()
        }
    }

}
