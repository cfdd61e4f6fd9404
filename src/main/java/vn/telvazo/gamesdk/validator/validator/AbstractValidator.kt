/*
 * The base for field rules; each subclass supplies isValid.
 */
package vn.telvazo.gamesdk.validator.validator

import android.content.Context
import androidx.annotation.StringRes

/** A rule for a field's text, with the message shown when the text breaks it. */
abstract class AbstractValidator(context: Context, @StringRes messageRes: Int) {
    /**
     * The message is looked up once, when the rule is made.
     */
    val message: String = context.getString(messageRes)

    abstract fun isValid(text: String): Boolean
}
