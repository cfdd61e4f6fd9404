/*
 * A scroll view that ignores drags until setScrollingEnabled(true) is called; it starts locked.
 */
package com.galvano.platform.account.ui.custom

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.ScrollView

class LockableScrollView : ScrollView {
  private var _isScrollable: Boolean = false

  constructor(context: Context) : this(context, null, 0)
  constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
  constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

  override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
    // While locked, touches are never intercepted, so children receive them.
    return if (!_isScrollable) {
      false
    } else {
      super.onInterceptTouchEvent(ev)
    }
  }

  @SuppressLint("ClickableViewAccessibility")
  override fun onTouchEvent(ev: MotionEvent): Boolean {
    // Declining ACTION_DOWN while locked means the rest of the gesture isn't sent here, so no
    // scroll starts; other events still pass to super.
    return if (!_isScrollable && ev.action == MotionEvent.ACTION_DOWN) {
      false
    } else {
      super.onTouchEvent(ev)
    }
  }

  fun setScrollingEnabled(enabled: Boolean) {
    _isScrollable = enabled
  }
}
