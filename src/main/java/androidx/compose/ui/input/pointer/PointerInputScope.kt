package androidx.compose.ui.input.pointer

import androidx.compose.ui.geometry.Size
import androidx.compose.ui.platform.ViewConfiguration
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntSize

/**
 * Receiver scope for suspending pointer input handling.
 */
interface PointerInputScope : Density {
    /**
     * The current [ViewConfiguration].
     */
    val viewConfiguration: ViewConfiguration

    /**
     * The current size of the pointer input area.
     */
    val size: IntSize

    /**
     * Whether pointer events are dispatched to children that were hit outside the bounds of
     * this pointer input area. The default implementation always reports `false` and ignores
     * assignments.
     */
    var interceptOutOfBoundsChildEvents: Boolean
        get() = false
        set(_) {}

    /**
     * The extended padding that expands the bounds for which pointer events are received.
     */
    val extendedTouchPadding: Size
        get() = Size.Zero

    /**
     * Runs [block] inside an [AwaitPointerEventScope] and returns its result.
     */
    suspend fun <R> awaitPointerEventScope(block: suspend AwaitPointerEventScope.() -> R): R
}
