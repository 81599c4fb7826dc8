package gardenor.animation

import android.graphics.Camera
import android.view.animation.Animation
import android.view.animation.Transformation

/**
 * Turns a view from [fromDegrees] to [toDegrees] about an axis through ([centerX], [centerY]),
 * scaling it between 1 and [depth] on the way so the turn looks three-dimensional.
 * [ScaleUpDownEnum.SCALE_DOWN] shrinks from 1 to [depth], [ScaleUpDownEnum.SCALE_UP] grows from
 * [depth] back to 1.
 */
class FlipAnimation(
    private val fromDegrees: Float,
    private val toDegrees: Float,
    private val centerX: Float,
    private val centerY: Float,
    private val depth: Float,
    private val scaleType: ScaleUpDownEnum
) : Animation() {

    enum class ScaleUpDownEnum { SCALE_UP, SCALE_DOWN }

    private var camera: Camera? = null

    /**
     * 0 turns about the horizontal (X) axis, any other value about the vertical (Y) axis.
     */
    private var axis = 1

    fun setAxis(axis: Int) {
        this.axis = axis
    }

    override fun initialize(width: Int, height: Int, parentWidth: Int, parentHeight: Int) {
        super.initialize(width, height, parentWidth, parentHeight)
        camera = Camera()
    }

    override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
        val camera = camera ?: return
        val degrees = fromDegrees + (toDegrees - fromDegrees) * interpolatedTime
        val matrix = t.matrix

        camera.save()
        if (axis == 0) camera.rotateX(degrees) else camera.rotateY(degrees)
        camera.getMatrix(matrix)
        camera.restore()

        // The camera turns about the origin, so the view's center is moved there and back.
        matrix.preTranslate(-centerX, -centerY)
        matrix.postTranslate(centerX, centerY)

        val scale = when (scaleType) {
            ScaleUpDownEnum.SCALE_DOWN -> 1f + (depth - 1f) * interpolatedTime
            ScaleUpDownEnum.SCALE_UP -> depth + (1f - depth) * interpolatedTime
        }
        matrix.preScale(scale, scale, centerX, centerY)
    }
}
