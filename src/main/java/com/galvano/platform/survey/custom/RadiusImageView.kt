/*
 * Image view that clips everything it draws to a rectangle with four separately set corner radii.
 * The radii are read once from layout attributes when the view is built, and each draw rebuilds
 * one shared path from the current size before clipping.
 */
package com.galvano.platform.survey.custom

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.galvano.platform.survey.R

class RadiusImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : AppCompatImageView(context, attrs, defStyle) {

    // Corner radii (affects top left, top right, bottom left, bottom right)
    private var cornerRadiusTopLeft = 0f
    private var cornerRadiusTopRight = 0f
    private var cornerRadiusBottomLeft = 0f
    private var cornerRadiusBottomRight = 0f

    /**
     * Each radius is read as a dimension already converted to pixels; a missing attribute gives 0,
     * which leaves that corner square.
     */
    init {
        context.theme.obtainStyledAttributes(attrs, R.styleable.RadiusImageView, 0, 0).apply {
            try {
                cornerRadiusTopLeft = getDimension(R.styleable.RadiusImageView_cornerRadiusTopLeft, 0f)
                cornerRadiusTopRight = getDimension(R.styleable.RadiusImageView_cornerRadiusTopRight, 0f)
                cornerRadiusBottomLeft = getDimension(R.styleable.RadiusImageView_cornerRadiusBottomLeft, 0f)
                cornerRadiusBottomRight = getDimension(R.styleable.RadiusImageView_cornerRadiusBottomRight, 0f)
            } finally {
                recycle()
            }
        }
    }

    /**
     * Reused across draws and reset each time, so onDraw allocates no new path.
     */
    private val path: Path = Path()

    override fun onDraw(canvas: Canvas) {
        val w = width.toFloat()
        val h = height.toFloat()

        path.reset()
        // The array takes an x and y radius per corner, clockwise from top-left, so each corner
        // gets its value twice and stays circular; the rectangle is the full view size, so a
        // resize is picked up on the next draw.
        path.addRoundRect(
                RectF(0f, 0f, w, h),
                floatArrayOf(cornerRadiusTopLeft,
                        cornerRadiusTopLeft,
                        cornerRadiusTopRight,
                        cornerRadiusTopRight,
                        cornerRadiusBottomRight,
                        cornerRadiusBottomRight,
                        cornerRadiusBottomLeft,
                        cornerRadiusBottomLeft),
                Path.Direction.CW
        )
        canvas.clipPath(path)

        // Clipping comes first so the image drawn by the base class is cut to the rounded shape.
        super.onDraw(canvas)
    }
}
