/*
 * A rule with a pattern that can be changed after construction.
 */
package vn.telvazo.gamesdk.validator.validator

import android.content.Context
import androidx.annotation.StringRes

/** The whole text must match the pattern. */
class RegExpValidator(context: Context, @StringRes messageRes: Int) : AbstractValidator(context, messageRes) {
    /**
     * Until setPattern is called, ".*" accepts any text without a line break.
     */
    private var pattern = Regex(".*")

    fun setPattern(regex: String) {
        // A malformed regex throws PatternSyntaxException here.
        pattern = Regex(regex)
    }

    override fun isValid(text: String) = pattern.matches(text)
}
