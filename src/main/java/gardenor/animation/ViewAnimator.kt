/*
 * View extension functions for common show, hide and attention effects. The
 * ViewPropertyAnimator-based ones set their starting state first and start on their own, while
 * shake and crossfade return Animators the caller must start; crossfade and fadeOutHide change
 * visibility only when the fade ends.
 */
package gardenor.animation

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.Keyframe
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.View
import android.view.ViewPropertyAnimator

import gardenor.view.show

fun View.scaleFadeIn(): ViewPropertyAnimator {
    show()
    // The start state is set before animate() so the view grows from half size and full
    // transparency, overshooting slightly past full size over 500 ms.
    alpha = 0f
    scaleX = 0.5f
    scaleY = 0.5f
    return animate()
            .alpha(1f)
            .scaleX(1f)
            .scaleY(1f)
            .setInterpolator(Interpolators.overshootInterpolator)
            .setDuration(500)
}
fun View.shake(amplitude: Float = 8f, @DimensionType unit: Int = TypedValue.COMPLEX_UNIT_DIP, metrics: DisplayMetrics? = null): ObjectAnimator {
    // The amplitude is converted to pixels; with the default 8 dp at density 2 this gives 16 px.
    val amplitudePx = TypedValue.applyDimension(unit, amplitude, (metrics ?: resources.displayMetrics))
    // Keyframes alternate left and right every 0.16 of the run, starting and ending at offset 0 so
    // the view returns to rest.
    val pvhs = arrayOf(
            Keyframe.ofFloat(0.0f, 0.0f),
            Keyframe.ofFloat(0.10f, (-amplitudePx)),
            Keyframe.ofFloat(0.26f, (+amplitudePx)),
            Keyframe.ofFloat(0.42f, (-amplitudePx)),
            Keyframe.ofFloat(0.58f, (+amplitudePx)),
            Keyframe.ofFloat(0.74f, (-amplitudePx)),
            Keyframe.ofFloat(0.90f, (+amplitudePx)),
            Keyframe.ofFloat(1.0f, 0.0f)
    )
    return ObjectAnimator.ofPropertyValuesHolder(this, PropertyValuesHolder.ofKeyframe("translationX", *pvhs))
            .setDuration(500)
}

@JvmOverloads
fun View.crossfade(new: View, gone : Int = View.INVISIBLE): Animator {
    new.show()
    return AnimatorSet().apply {
        //!!! The order is important
        playTogether(
                ObjectAnimator.ofFloat(new, "alpha", 1f),
                ObjectAnimator.ofFloat(this@crossfade, "alpha", 0f).addEndListener {
                    // Android also reports end after a cancel, so the old view is hidden then too.
                    this@crossfade.visibility = gone
                }
        )
    }
}

fun View.fadeOutHide(visibility: Int): ViewPropertyAnimator {
    // Visibility is applied only when the fade completes normally; a cancelled fade leaves it
    // unchanged.
    return animate().alpha(0f).withEndAction(Runnable {
        this.visibility = visibility
    })
}

fun View.fadeIn(): ViewPropertyAnimator {
    // Alpha drops to 0 before show() so the view never appears at its old opacity.
    alpha = 0f
    show()
    return animate().alpha(1f)
}
