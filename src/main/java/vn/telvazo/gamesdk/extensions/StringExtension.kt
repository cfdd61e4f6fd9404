/*
 * Extension check that is true for null or zero-length strings, so whitespace-only text counts as
 * non-empty.
 */
package vn.telvazo.gamesdk.extensions

fun String?.isNullOrEmptyWhiteSpace(): Boolean {
    return this.isNullOrEmpty()
}
