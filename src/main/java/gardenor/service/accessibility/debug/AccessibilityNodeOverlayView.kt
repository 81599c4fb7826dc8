/*
 * Full-screen canvas that outlines each item's bounds in blue and also fills the one whose id
 * equals selected. Assigning either property redraws the view.
 */
package gardenor.service.accessibility.debug

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import gardenor.view.toPixels

internal class AccessibilityNodeOverlayView(
    context: Context,
) : View(context) {

    private val strokePaint = Paint().apply {
        color = Color.BLUE
        style = Paint.Style.STROKE
        strokeWidth = toPixels(2).toFloat()
    }

    private val fillPaint = Paint().apply {
        color = Color.BLUE
        // Set after color, since setting a color also resets alpha; 80 of 255 keeps the fill
        // translucent.
        alpha = 80
        style = Paint.Style.FILL
    }

    var selected: Int = 0
        set(value) {
            field = value
            invalidate()
        }

    /**
     * The list is replaced rather than mutated, so each change runs this setter and redraws.
     */
    var items: List<Item> = emptyList()
        set(value) {
            field = value
            invalidate()
        }

    override fun onDraw(canvas: Canvas) {
        val selected = this.selected
        for (item in items) {
            canvas.drawRect(item.bounds, strokePaint)
            if (item.id == selected) {
                canvas.drawRect(item.bounds, fillPaint)
            }
        }
    }

    data class Item(
        val id: Int,
        val bounds: Rect,
    )
}
