/*
 * Lets the host run a string of JavaScript sent from Kotlin.
 */
package vn.telvazo.gamesdk.service

interface JsCaller {
    fun call(js: String)
}
