/*
 * A layout with a side menu placed off-screen to its left, which slides in and out by animating
 * the layout's horizontal scroll. openMenu and closeMenu start a Scroller run, and computeScroll
 * applies each step while drawing until it ends. onLayout keeps the menu at negative x, and
 * drawChild paints an optional shadow at each child's right edge. A menu must be set before
 * openMenu does anything.
 */
package com.galvano.platform.account.ui.custom

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.Scroller

import androidx.annotation.DrawableRes
import androidx.annotation.LayoutRes

class SlideMenu : RelativeLayout {
  private val _context: Context
  private var _menu: FrameLayout? = null
  private var _scroller: Scroller? = null
  private var _menuShadow: Drawable? = null
  private var isShowMenu: Boolean = false

  constructor(context: Context) : this(context, null, 0)
  constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
  constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
    _context = context
    _scroller = Scroller(context, AccelerateDecelerateInterpolator())
  }

  fun closeMenu() {
    if (scrollX != 0) {
      isShowMenu = false
      // Scrolls back to 0 from the current offset, e.g. scrollX -600 gives dx 600.
      _scroller?.startScroll(scrollX, 0, -scrollX, 0)
      invalidate()
    }
  }

  override fun computeScroll() {
    if (_scroller!!.computeScrollOffset()) {
      scrollTo(_scroller!!.currX, 0)
      // Each step asks for another frame, which calls computeScroll again until the scroller
      // finishes.
      postInvalidate()
    }
  }

  override fun drawChild(canvas: Canvas, child: View, drawingTime: Long): Boolean {
    val b: Boolean = super.drawChild(canvas, child, drawingTime)
    if (_menuShadow != null) {
      val w = _menuShadow!!.intrinsicWidth
      _menuShadow!!.setBounds(child.right, child.top, child.right + w, child.bottom)
      _menuShadow?.draw(canvas)
    }
    return b
  }

  /**
   * The flag changes when an animation starts, not when it ends.
   */
  fun isShowMenu(): Boolean {
    return isShowMenu
  }

  override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
    super.onLayout(changed, l, t, r, b)
    // The menu sits just left of the visible area
    _menu?.layout(0 - _menu!!.measuredWidth, 0, 0, b)
  }

  fun openMenu() {
    if ((_menu != null) && (scrollX != -_menu!!.measuredWidth)) {
      isShowMenu = true
      // Scrolls to -menuWidth, e.g. width 600 and scrollX 0 give dx -600, which moves the content
      // right so the menu shows.
      _scroller?.startScroll(scrollX, 0, -_menu!!.measuredWidth - scrollX, 0)
      invalidate()
    }
  }

  fun setMenu(@LayoutRes layoutResId: Int) {
    val menuView: View = LayoutInflater.from(context).inflate(layoutResId, null)
    setMenu(menuView)
  }

  fun setMenu(menu: View?) {
    // Only the first call takes effect; later menus are ignored once the container exists.
    if (_menu == null) {
      _menu = FrameLayout(_context)
      addView(_menu)
      if (menu != null) {
        _menu?.removeView(menu)
      }
      isShowMenu = false
      _menu?.addView(menu)
    }
  }

  fun setMenuShadow(@DrawableRes menuShadowResId: Int) {
    setMenuShadow(resources.getDrawable(menuShadowResId))
  }

  fun setMenuShadow(menuShadow: Drawable?) {
    _menuShadow = menuShadow
    invalidate()
  }
}
