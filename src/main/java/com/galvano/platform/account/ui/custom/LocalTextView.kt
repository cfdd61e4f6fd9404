/*
 * A text view whose text and visibility changes each run through the UI-thread helper;
 * setLocalText also picks the text locale from the configured language.
 */
package com.galvano.platform.account.ui.custom

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView

import com.galvano.platform.common.JoypleGameInfoManager
import com.galvano.platform.common.utils.JoypleUtil

import java.util.Locale

class LocalTextView : AppCompatTextView {
  constructor(context: Context) : super(context)
  constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
  constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

  fun setLocalText(text:CharSequence?) {
    JoypleUtil.runUIThread {
      setText(text)
      // Null or empty text keeps the current text locale; otherwise a null or unlisted code falls
      // back to English.
      if (text.isNullOrEmpty()) return@runUIThread

      val localeCode = JoypleGameInfoManager.GetInstance().getJoypleLanguage()
      var locale:Locale = Locale.ENGLISH

      if (localeCode != null) {
        when (localeCode) {
          "ko" -> locale = Locale.KOREA
          "zh" -> locale = Locale.SIMPLIFIED_CHINESE
          "zt" -> locale = Locale.TRADITIONAL_CHINESE
          "ja" -> locale = Locale.JAPANESE
        }
      }

      // The text locale steers glyph choice for characters shared between the CJK scripts.
      setTextLocale(locale)
    }
  }

  fun setVisibilityWithUIThread(visibility:Int) {
    JoypleUtil.runUIThread {
      this.visibility = visibility
    }
  }
}
