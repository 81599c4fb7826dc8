/*
 * Builds paired 3D flip animations and installs them on a ViewAnimator to switch between its
 * children. createAnimations returns an out set that turns the current view from 0 to ±90 degrees
 * and an in set that turns the next view from ∓90 back to 0, delayed by one duration so the two
 * halves run back to back. showChild picks the direction, reversing it when moving to a lower
 * index, then assigns both sets before changing the displayed child so the switch uses them.
 */
package gardenor.animation

import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.Interpolator
import android.widget.ViewAnimator

import gardenor.animation.FlipAnimation.ScaleUpDownEnum

object FlipAnimationFactory {

    /**
     * Both halves pivot around the centre of fromView, and FlipDirection supplies their degree
     * ranges; vertical directions get axis 0 and horizontal ones axis 1. Example: LEFT_RIGHT with
     * duration 300 turns the old view 0 to 90 over 0–300 ms and the new view -90 to 0 over 300–600
     * ms, so a whole flip lasts twice the duration.
     */
    fun createAnimations(fromView: View, toView: View, direction: FlipDirection, duration: Long, interpolator: Interpolator?): Array<Animation> {
        val centerX: Float
        val centerY: Float
        centerX = fromView.width / 2.0f
        centerY = fromView.height / 2.0f

        //this represents the first 50% of the translatio and introduces an axe for the rotation
        val rotationAniamtion50Percent = FlipAnimation(direction.startDegreeForFirstView, direction.endDegreeForFirstView, centerX, centerY, 0.5f, ScaleUpDownEnum.SCALE_DOWN)
        rotationAniamtion50Percent.setDuration(duration)
        // fillAfter keeps the view at its final rotation after this half ends instead of snapping
        // back.
        rotationAniamtion50Percent.fillAfter = true
        // A null interpolator falls back to a new AccelerateInterpolator for each half.
        rotationAniamtion50Percent.interpolator = interpolator ?: AccelerateInterpolator()
        rotationAniamtion50Percent.setAxis(if (direction == FlipDirection.BOTTOM_TOP || direction == FlipDirection.TOP_BOTTOM) 0 else 1)
        val outAnimation = AnimationSet(true)
        outAnimation.addAnimation(rotationAniamtion50Percent)

        //this represents the second 50% of the transition and introduces an axe for the rotation
        val rotationAnimation50PercentToEnd = FlipAnimation(direction.startDegreeForSecondView, direction.endDegreeForSecondView, centerX, centerY, 0.5f, ScaleUpDownEnum.SCALE_UP)
        rotationAnimation50PercentToEnd.duration = duration
        rotationAnimation50PercentToEnd.fillAfter = true
        rotationAnimation50PercentToEnd.interpolator = interpolator ?: AccelerateInterpolator()
        // The in animation starts at the same moment as the out one, so this offset holds it back
        // until the first half has finished.
        rotationAnimation50PercentToEnd.startOffset = duration
        rotationAnimation50PercentToEnd.setAxis(if (direction == FlipDirection.BOTTOM_TOP || direction == FlipDirection.TOP_BOTTOM) 0 else 1)
        val inAnimation = AnimationSet(true)
        inAnimation.addAnimation(rotationAnimation50PercentToEnd)
        return arrayOf(outAnimation, inAnimation)
    }

    /**
     * Shows the view at position index and attaches the animations for each visible child
     * in order to flip every time the current child changes
     */
    fun showChild(viewAnimator: ViewAnimator, direction: FlipDirection, index: Int, duration: Long) {
        val fromView = viewAnimator.currentView
        val currentIndex = viewAnimator.displayedChild
        val toView = viewAnimator.getChildAt(index)
        // Example: displayed child 2, index 0 and LEFT_RIGHT yield RIGHT_LEFT; an equal or higher
        // index keeps the given direction.
        val animations = createAnimations(fromView, toView, when {
            index < currentIndex -> direction.theOtherDirection()
            else -> direction
        }, duration, null)
        // These must be set before displayedChild changes, because ViewAnimator applies its in and
        // out animations during that switch.
        viewAnimator.outAnimation = animations[0]
        viewAnimator.inAnimation = animations[1]
        viewAnimator.displayedChild = index
    }

    /**
     * The first view always starts at 0 degrees and the second always ends at 0, with the signs of
     * their ±90 ends mirrored between the two.
     */
    enum class FlipDirection {
        /* flipping order is left-right or top-bottom*/
        LEFT_RIGHT,
        /* flipping order is right-left or bottom-top*/
        RIGHT_LEFT,
        TOP_BOTTOM, BOTTOM_TOP;

        val startDegreeForFirstView: Float
            get() = 0f

        val endDegreeForFirstView: Float
            get() {
                return when(this) {
                    LEFT_RIGHT -> 90f
                    RIGHT_LEFT -> -90f
                    TOP_BOTTOM -> 90f
                    BOTTOM_TOP -> -90f
                }
            }

        val startDegreeForSecondView: Float
            get() {
                return when(this) {
                    LEFT_RIGHT -> -90f
                    RIGHT_LEFT -> 90f
                    TOP_BOTTOM -> -90f
                    BOTTOM_TOP -> 90f
                }
            }

        val endDegreeForSecondView: Float
            get() = 0f

        /**
         * Maps each direction to its mirror; showChild uses it when moving backwards.
         */
        fun theOtherDirection(): FlipDirection {
            return when(this) {
                LEFT_RIGHT ->  RIGHT_LEFT
                RIGHT_LEFT -> LEFT_RIGHT
                TOP_BOTTOM -> BOTTOM_TOP
                BOTTOM_TOP -> TOP_BOTTOM

            }
        }
    }
}
