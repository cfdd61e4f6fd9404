/*
 * Checks one EditText against its rules each time validate is called.
 */
package vn.telvazo.gamesdk.validator

import android.widget.EditText
import vn.telvazo.gamesdk.validator.validator.AbstractValidator

/** One field and its rules, checked in order; the first broken rule's message shows on the field. */
class Validate(private val field: EditText) {
    private val validators = ArrayList<AbstractValidator>()

    fun addValidator(validator: AbstractValidator) {
        validators.add(validator)
    }

    fun validate(): Boolean {
        val text = field.text.toString()
        // Rules after the first failing one are not run.
        val broken = validators.firstOrNull { !it.isValid(text) }
        // Assigning null when every rule passes clears an error left by an earlier failed check.
        field.error = broken?.message
        return broken == null
    }
}
