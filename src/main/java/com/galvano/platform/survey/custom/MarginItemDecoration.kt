/*
 * Adds a top offset to every list item after the first.
 */
package com.galvano.platform.survey.custom

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Keeps [margin] pixels between list items. */
class MarginItemDecoration(private val margin: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Position 0, and -1 for a view no longer in the adapter, get no offset; with margin 16
        // the second item starts 16 pixels below the first.
        if (parent.getChildAdapterPosition(view) > 0) outRect.top = margin
    }
}
