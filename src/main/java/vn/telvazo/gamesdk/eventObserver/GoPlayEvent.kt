/*
 * Events sent through EventBusManager: a named action with a bundle, a toast message, or logout.
 */
package vn.telvazo.gamesdk.eventObserver

import android.os.Bundle

sealed class GoPlayEvent {
    data class Action(val actionName: String, val bundle: Bundle = Bundle()) : GoPlayEvent()
    data class ShowToast(val message: String) : GoPlayEvent()
    object Logout : GoPlayEvent()
}
