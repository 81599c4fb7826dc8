/*
 * Holds shared interpolator instances so callers reuse one object rather than allocating a new one
 * each time. Only the public ones are reachable from outside; overshootInterpolator is mutable,
 * and reassigning it changes the easing of scaleFadeIn, which reads it on each call.
 */
package gardenor.animation

import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AccelerateInterpolator
import android.view.animation.AnticipateInterpolator
import android.view.animation.DecelerateInterpolator
import android.view.animation.Interpolator
import android.view.animation.OvershootInterpolator

import androidx.interpolator.view.animation.FastOutLinearInInterpolator

object Interpolators {
    private val accelerateInterpolator = AccelerateInterpolator()
    private val deceleratedInterpolator = DecelerateInterpolator()
    val accelerateDecelerateInterpolator: Interpolator = AccelerateDecelerateInterpolator()
    var overshootInterpolator: Interpolator = OvershootInterpolator()
    private val fastOutLinearInInterpolator = FastOutLinearInInterpolator()
    val anticipateInterpolator: Interpolator = AnticipateInterpolator()
}
