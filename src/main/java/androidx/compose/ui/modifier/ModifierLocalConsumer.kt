package androidx.compose.ui.modifier

import androidx.compose.ui.Modifier

/**
 * A [Modifier.Element] that can read [ModifierLocal]s from the scope it is modifying.
 */
interface ModifierLocalConsumer : Modifier.Element {
    /**
     * Called with a [ModifierLocalReadScope] from which the current modifier local values
     * can be read.
     */
    fun ModifierLocalReadScope.onModifierLocalsUpdated()
}
