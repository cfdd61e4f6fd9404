/*
 * Both helpers change the SpannableString they are given and return nothing; when target is absent
 * the text stays as it was.
 */
package vn.telvazo.gamesdk.utils

import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ClickableSpan
import android.text.style.StyleSpan
import android.view.View

/** Styles a part of a text in place: the first occurrence of target. */
object ViewUtils {
    fun applyBold(s: SpannableString, target: String) {
        // In "Read our Terms" the target "Terms" starts at 9, so characters 9 up to 14 (end
        // excluded) turn bold.
        val start = s.indexOf(target)
        if (start >= 0) s.setSpan(StyleSpan(Typeface.BOLD), start, start + target.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    /** Makes target open url in the browser when tapped. */
    fun applyLink(s: SpannableString, target: String, url: String) {
        val start = s.indexOf(target)
        if (start < 0) return
        // Taps reach a ClickableSpan only when the TextView uses a movement method such as
        // LinkMovementMethod.
        s.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                widget.context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            }
        }, start, start + target.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
}
