/*
 * Rejects empty or whitespace-only text such as "   " with the validator_empty message.
 */
package vn.telvazo.gamesdk.validator.validator

import android.content.Context
import vn.telvazo.gamesdk.R

class NotEmptyValidator(context: Context) : AbstractValidator(context, R.string.validator_empty) {
    override fun isValid(text: String) = text.isNotBlank()
}
