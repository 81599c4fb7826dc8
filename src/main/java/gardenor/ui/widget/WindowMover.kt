/*
 * Moves a view that sits in its own window by editing its WindowManager layout params, exposing
 * offsets in screen directions whatever the gravity. Each setter writes x or y and then pushes the
 * params to the window manager.
 */
package gardenor.ui.widget

import android.view.Gravity
import android.view.View
import android.view.WindowManager

class WindowMover(private val windowManager: WindowManager, private val view: View) : Mover {

    private val layoutParams: WindowManager.LayoutParams
        get() = view.layoutParams as WindowManager.LayoutParams

    private fun updateLayout() {
        // Without a window token the view is not attached, so only the params object changes.
        if (view.windowToken != null) {
            windowManager.updateViewLayout(view, layoutParams)
        }
    }

    override var offsetX: Int
        get() {
            val lp = layoutParams
            // Absolute gravity turns START or END into LEFT or RIGHT using the layout direction.
            val horizontalGravity = Gravity.getAbsoluteGravity(lp.gravity, view.layoutDirection) and Gravity.HORIZONTAL_GRAVITY_MASK
            // With right gravity, lp.x counts leftwards from the right edge, so it is negated:
            // lp.x of 40 gives offsetX -40, keeping positive offsets pointing right.
            return if (horizontalGravity == Gravity.RIGHT) -lp.x else lp.x
        }
        set(offsetX) {
            run {
                val lp = layoutParams
                val horizontalGravity = Gravity.getAbsoluteGravity(lp.gravity,
                        view.layoutDirection) and Gravity.HORIZONTAL_GRAVITY_MASK
                if (horizontalGravity == Gravity.RIGHT) lp.x = -offsetX else lp.x = offsetX
            }
            updateLayout()
        }

    override var offsetY: Int
        get() {
            val lp = layoutParams
            val verticalGravity = lp.gravity and Gravity.VERTICAL_GRAVITY_MASK
            // Same inversion for bottom gravity, where lp.y counts upwards from the bottom edge.
            return if (verticalGravity == Gravity.BOTTOM) -lp.y else lp.y
        }
        set(offsetY) {
            run {
                val lp = layoutParams
                val verticalGravity = lp.gravity and Gravity.VERTICAL_GRAVITY_MASK
                if (verticalGravity == Gravity.BOTTOM) lp.y = -offsetY else lp.y = offsetY
            }
            updateLayout()
        }

}
