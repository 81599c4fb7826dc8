/*
 * Moves a view with spring physics instead of jumping it to a new position. It keeps one
 * SpringAnimation per axis, and each one drives the mover's integer offsetX or offsetY. setX and
 * setY only set the target of a spring. Damping and stiffness are shared by both axes.
 */
package gardenor.ui.widget

import android.view.View
import android.view.WindowManager
import androidx.dynamicanimation.animation.FloatPropertyCompat
import androidx.dynamicanimation.animation.SpringAnimation
import androidx.dynamicanimation.animation.SpringForce
import kotlin.math.roundToInt

open class SpringMotionController(
    windowManager: WindowManager,
    view: View,
    damping: Float,
    stiffness: Float
) : MotionController(view.context, WindowMover(windowManager, view)) {

    private val springX = SpringAnimation(
        mover,
        object : FloatPropertyCompat<Mover>("x") {
            override fun setValue(mover: Mover, value: Float) {
                // Spring values are rounded to whole pixels, so 12.6 sets 13, and getValue reads
                // back that rounded offset.
                mover.offsetX = value.roundToInt()
            }

            override fun getValue(mover: Mover): Float {
                return mover.offsetX.toFloat()
            }
        }
    ).apply {
        spring = SpringForce()
    }
    private val springY = SpringAnimation(
        mover,
        object : FloatPropertyCompat<Mover>("y") {
            override fun setValue(mover: Mover, value: Float) {
                mover.offsetY = value.roundToInt()
            }

            override fun getValue(mover: Mover): Float {
                return mover.offsetY.toFloat()
            }
        }
    ).apply {
        spring = SpringForce()
    }

    /**
     * This block must stay below springX and springY, because Kotlin runs initializers in
     * declaration order; placed earlier, it would touch uninitialized springs.
     */
    init {
        setDamping(damping)
        setStiffness(stiffness)
    }

    override fun setX(x: Float) {
        // animateToFinalPosition starts an idle spring or retargets a running one, so rapid calls
        // redirect the motion smoothly.
        springX.animateToFinalPosition(x)
    }

    override fun setY(y: Float) {
        springY.animateToFinalPosition(y)
    }

    fun setDamping(damping: Float) {
        springX.spring.dampingRatio = damping
        springY.spring.dampingRatio = damping
    }

    fun setStiffness(stiffness: Float) {
        springX.spring.stiffness = stiffness
        springY.spring.stiffness = stiffness
    }
}
