/*
 * An edit text that tells a listener when Back is released while it has focus, and that sets
 * focus, text and text locale through the UI-thread helper, picking the locale from the game's
 * configured language.
 */
package com.galvano.platform.account.ui.custom

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.View

import androidx.appcompat.widget.AppCompatEditText

import com.galvano.platform.common.JoypleGameInfoManager
import com.galvano.platform.common.utils.JoypleUtil

import java.util.Locale

class BackPressEditText : AppCompatEditText {
  interface OnBackPressListener {
    fun onBackPress(view: View?)
  }

  private var mListener: OnBackPressListener? = null

  constructor(context: Context) : super(context)
  constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
  constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

  /**
   * onKeyPreIme sees Back before the input method does, so the listener fires even while the
   * keyboard is open; the event still goes to super, so the usual handling, such as closing the
   * keyboard, goes on.
   */
  override fun onKeyPreIme(keyCode: Int, event: KeyEvent): Boolean {
    if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
      if (mListener != null && mListener != null) {
        mListener!!.onBackPress(this)
      }
    }
    return super.onKeyPreIme(keyCode, event)
  }

  fun setOnBackPressListener(listener: OnBackPressListener?) {
    mListener = listener
  }

  
  fun requestFocusWithUIThread() {
    JoypleUtil.runUIThread {
      requestFocus()
    }
  }

  fun setLocalText(text:CharSequence?) {
    JoypleUtil.runUIThread {
      setText(text)
      if (text.isNullOrEmpty()) return@runUIThread

      val localeCode = JoypleGameInfoManager.GetInstance().getJoypleLanguage()
      // English is the fallback for a null or unlisted language code.
      var locale:Locale = Locale.ENGLISH

      if (localeCode != null) {
        when (localeCode) {
          "ko" -> locale = Locale.KOREA
          "zh" -> locale = Locale.SIMPLIFIED_CHINESE
          "zt" -> locale = Locale.TRADITIONAL_CHINESE
          "ja" -> locale = Locale.JAPANESE
        }
      }

      setTextLocale(locale)
    }
  }
}
