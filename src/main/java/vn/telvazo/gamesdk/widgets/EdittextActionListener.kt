/*
 * Declares one callback taken when the action icon of a text view is tapped.
 */
package vn.telvazo.gamesdk.widgets

/** Hears a tap on a text view's action icon. */
fun interface EdittextActionListener {
    fun onActionClick(view: android.view.View)
}
