/*
 * Extension helpers that adapt platform Animator objects: one attaches an end callback and returns
 * the same animator for chaining, the other wraps the animator as a Cancellable whose cancel
 * forwards to it.
 */
package gardenor.animation

import android.animation.Animator

import gardenor.utils.Cancellable

/**
 * Android also calls onAnimationEnd after a cancel, so the action runs then too, receiving the
 * animator cast back to its own type.
 */
fun <T : Animator> T.addEndListener(action: T.() -> Unit): T {
    addListener(object : Animator.AnimatorListener {
        override fun onAnimationEnd(animation: Animator) {
            @Suppress("UNCHECKED_CAST") action(animation as T)
        }

        override fun onAnimationRepeat(animation: Animator) {}

        override fun onAnimationCancel(animation: Animator) {}

        override fun onAnimationStart(animation: Animator) {}
    })
    return this
}

fun Animator.toCancellable(): Cancellable = object : Cancellable {
    override fun cancel() = this@toCancellable.cancel()
}
