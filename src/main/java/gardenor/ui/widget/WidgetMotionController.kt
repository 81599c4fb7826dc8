/*
 * Drags the smart icon's overlay window with a spring (stiffness 1000, damping 0.6) and parks it
 * against the nearer side edge when released. Stable window insets push the resting position clear
 * of system bars, except while isActive is true. Positions are moved through the base class's
 * setX/setY, read back from mover, and take the icon's own margins into account.
 */
package gardenor.ui.widget

import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.view.WindowManager
import gardenor.utils.dpToPx

class WidgetMotionController(
        windowManager: WindowManager,
        private val icon: SmartIconView
) : SpringMotionController(windowManager, icon, stiffness = 1000f, damping = 0.6f) {

    private val metrics = icon.resources.displayMetrics
    /**
     * 8 dp in pixels; for example, 21 px at a density of 2.625.
     */
    private val edgeMargin = metrics.dpToPx(8)

    init {
        icon.setOnApplyWindowInsetsListener { _, windowInsets ->
            applyInsets(windowInsets)
            // The insets are returned unconsumed, so other listeners still receive them.
            windowInsets
        }
    }

    override fun canDrag(x: Float, y: Float): Boolean {
        // Marks the icon as pressed and accepts a drag from any point; settle clears the pressed
        // state again.
        icon.isPressed = true
        return true
    }

    override fun settle() {
        icon.isPressed = false
        when {
            // A display 1080 px wide gives a threshold of 540, so an offsetX of 400 snaps to the
            // left.
            mover.offsetX < metrics.widthPixels / 2 -> snapToLeft()
            else -> snapToRight()
        }
    }

    fun snapToLeft() {
        // Moves the icon left by its margin plus edgeMargin, pushing that much of it past the left
        // edge.
        icon.icon.leftMargin.let { left ->
            setX((-edgeMargin - left).toFloat())
        }
    }

    fun snapToRight() {
        // With a width of 1080, an icon width of 112, an edgeMargin of 21 and a margin of 0, x
        // becomes 989.
        icon.icon.rightMargin.let { right ->
            setX((metrics.widthPixels - icon.width + edgeMargin + right).toFloat())
        }
    }

    private fun applyInsets(windowInsets: WindowInsets) {
        // While isActive is true, the inset adjustment is skipped.
        if (isActive) {
            return
        }
        val top = windowInsets.stableInsetTop
        val bottom = windowInsets.stableInsetBottom
        val left = windowInsets.stableInsetLeft
        val right = windowInsets.stableInsetRight

        val leftInset = edgeMargin + icon.icon.leftMargin
        val rightInset = edgeMargin + icon.icon.rightMargin
        when {
            // Only one vertical shift applies, and a top inset takes precedence over a bottom
            // inset.
            top > 0 -> setY((mover.offsetY + top).toFloat())
            bottom > 0 -> setY((mover.offsetY - bottom).toFloat())
        }
        when {
            // Shifts only by the excess over the allowance; for example, a left inset of 100
            // against 21 moves the icon right by 79.
            left > leftInset -> setX((mover.offsetX + left - leftInset).toFloat())
            right > rightInset -> setX((mover.offsetX - right + rightInset).toFloat())
        }
    }

    private val View.leftMargin: Int
        get() = (layoutParams as ViewGroup.MarginLayoutParams).leftMargin

    private val View.rightMargin: Int
        get() = (layoutParams as ViewGroup.MarginLayoutParams).rightMargin
}
