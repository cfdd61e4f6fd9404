/*
 * Groups field checks; a form with no fields is valid. map runs every check before all combines
 * the results, whereas a short-circuiting all would stop at the first invalid field.
 */
package vn.telvazo.gamesdk.validator

/** The fields of a form; the form is valid when each field is. */
class Form {
    private val validates = ArrayList<Validate>()

    fun addValidates(validate: Validate) {
        validates.add(validate)
    }

    /** Checks every field, so each invalid one shows its error. */
    fun validate(): Boolean = validates.map { it.validate() }.all { it }
}
