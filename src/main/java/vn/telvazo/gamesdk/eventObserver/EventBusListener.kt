/*
 * Single-method callback that receives a GoPlayEvent; as a fun interface it can be passed as a
 * Kotlin lambda.
 */
package vn.telvazo.gamesdk.eventObserver

fun interface EventBusListener {
    fun onEventFire(event: GoPlayEvent)
}
