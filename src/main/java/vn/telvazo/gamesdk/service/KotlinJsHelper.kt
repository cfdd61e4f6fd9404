/*
 * Holds one JsCaller and forwards script text to it; before initJsCaller runs, triggerJs does
 * nothing.
 */
package vn.telvazo.gamesdk.service

object KotlinJsHelper {
    private var jsCaller: JsCaller? = null

    @JvmStatic
    fun initJsCaller(caller: JsCaller) {
        this.jsCaller = caller
    }

    fun triggerJs(js: String) {
        jsCaller?.call(js)
    }
}
