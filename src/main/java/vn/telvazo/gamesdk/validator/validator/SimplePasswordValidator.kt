/*
 * Judges a password by the set of differences between neighbouring characters after lowercasing.
 */
package vn.telvazo.gamesdk.validator.validator

import android.content.Context
import vn.telvazo.gamesdk.R

/** Refuses a password made of one repeated character or of a run of consecutive characters, e.g. "aaaaaaaa" or "abcdefgh". */
class SimplePasswordValidator(context: Context) : AbstractValidator(context, R.string.validator_simple_password) {
    override fun isValid(text: String): Boolean {
        // "AbCd" gives {1} and is refused, "abab" gives {1, -1} and passes, and even the
        // two-character "ab" is refused.
        val steps = text.lowercase().zipWithNext { a, b -> b - a }.toSet()
        return text.length < 2 || !(steps == setOf(0) || steps == setOf(1) || steps == setOf(-1))
    }
}
