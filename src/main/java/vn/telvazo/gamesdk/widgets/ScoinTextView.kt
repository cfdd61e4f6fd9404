/*
 * Text view that applies a typeface from its layout attributes and makes its right-hand compound
 * drawable a tappable action icon. Setting actionIconId swaps in that drawable and stores it in
 * mActionIcon, whose width sizes the touch zone in dispatchTouchEvent. Releases inside that zone
 * go to the listener set through setListener.
 */
package vn.telvazo.gamesdk.widgets

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.res.ResourcesCompat
import vn.telvazo.gamesdk.utils.TypefaceUtils

class ScoinTextView : AppCompatTextView {
    /**
     * Index 2 is the right slot, in left, top, right, bottom order, so this holds the right
     * drawable present when the view is built.
     */
    private var mActionIcon: Drawable? = compoundDrawables[2]
    private var listener: EdittextActionListener? = null

    var actionIconId: Int = -1
        set(value) {
            field = value
            // Left, top and bottom are read back so that only the right slot changes.
            val drawableLeft = compoundDrawables[0]
            val drawableTop = compoundDrawables[1]
            val right = resources
            val drawableRight: Drawable? =
                ResourcesCompat.getDrawable(right, value, null)
            mActionIcon = drawableRight
            val drawableBottom = compoundDrawables[3]
            setCompoundDrawablesWithIntrinsicBounds(
                drawableLeft,
                drawableTop,
                drawableRight,
                drawableBottom
            )
        }

    constructor(context: Context) : super(context)
    constructor(context: Context, attr: AttributeSet?) : super(context, attr) {
        // Skipped in the layout editor preview.
        if (!isInEditMode) {
            TypefaceUtils.setTypeface(attr, this)
        }
    }

    constructor(context: Context, attr: AttributeSet?, defStyle: Int) : super(
        context,
        attr,
        defStyle
    ) {
        if (!isInEditMode) {
            TypefaceUtils.setTypeface(attr, this)
        }
    }

    // Touches over the right-hand drawable are consumed and reported to the listener on release.
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {

        if (this.compoundDrawables[2] != null) {
            val x = event.x
            // Example: width 300, paddingRight 20 and icon width 24 give 256, so a touch at x 260
            // is in the zone. With no icon stored, the zone starts at the padding edge.
            val width = this.width - this.paddingRight - (mActionIcon?.intrinsicWidth ?: 0)
            if (x > width) {
                // Action 1 is release. Down and move events in the zone also return true, so the
                // superclass never receives them.
                if (event.action == 1 && listener != null) {
                    listener!!.onActionClick(this)
                }
                return true
            }
        }
        return super.dispatchTouchEvent(event)
    }

    fun setListener(listener: EdittextActionListener?) {
        this.listener = listener
    }
}
