/*
 * No-op Animator.AnimatorListener meant for subclassing, so a listener overrides only the
 * callbacks it needs and inherits empty ones.
 */
package gardenor.animation

import android.animation.Animator

open class SimpleAnimatorListener : Animator.AnimatorListener {
    override fun onAnimationRepeat(animation: Animator) {
    }

    override fun onAnimationEnd(animation: Animator) {
    }

    override fun onAnimationCancel(animation: Animator) {
    }

    override fun onAnimationStart(animation: Animator) {
    }

}
