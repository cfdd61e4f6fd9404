package androidx.compose.ui.input.pointer

import androidx.compose.ui.geometry.Size
import androidx.compose.ui.platform.ViewConfiguration
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntSize

/**
 * Receiver scope used while awaiting pointer events during gesture detection.
 */
interface AwaitPointerEventScope : Density {

    /**
     * Suspends until the next pointer event is received for the given [pass].
     */
    suspend fun awaitPointerEvent(
        pass: PointerEventPass = PointerEventPass.Main
    ): PointerEvent

    /**
     * Runs the given [block] with a timeout of [timeMillis] milliseconds.
     * The default implementation simply runs [block].
     */
    suspend fun <T> withTimeout(timeMillis: Long, block: suspend AwaitPointerEventScope.() -> T): T =
        block()

    /**
     * Runs the given [block] with a timeout of [timeMillis] milliseconds, allowing a `null` result.
     * The default implementation simply runs [block].
     */
    suspend fun <T> withTimeoutOrNull(
        timeMillis: Long,
        block: suspend AwaitPointerEventScope.() -> T
    ): T? = block()

    /**
     * Return the most recent event that was received.
     */
    val currentEvent: PointerEvent

    /**
     * The current [ViewConfiguration].
     */
    val viewConfiguration: ViewConfiguration

    /**
     * The current size of the pointer input area.
     */
    val size: IntSize

    /**
     * The extended padding that expands the bounds for which pointer events are received.
     */
    val extendedTouchPadding: Size
        get() = Size.Zero
}
