/*
 * A full-window scrim with a trash target that appears while the smart icon is pressed and
 * dispatches onDropped when the icon is released close enough to the trash. A listener on the
 * icon's motion controller drives the sequence. A press fades the scrim in and then slides the
 * trash up. Each drag move measures the on-screen distance from icon to trash, toggles the trash's
 * activated state and shifts the trash sideways. A release fades everything out. If the trash is
 * activated at release, the exit animation carries the icon along through exitLocationUpdater
 * before onDropped fires. currentAnimator tracks only the scrim fade, so a new fade or detaching
 * cancels the old one.
 */
package gardenor.ui.widget

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.view.HapticFeedbackConstants
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import kotlin.math.roundToInt
import kotlin.math.sqrt
import gardenor.R
import gardenor.animation.Interpolators
import gardenor.animation.addEndListener
import gardenor.utils.dpToPx
import gardenor.view.invisible

class WidgetTrash(
    context: Context,
    private val smartIcon: SmartIconView,
    onDropped: () -> Unit
) : FrameLayout(context) {

    private val dragThreshold = resources.displayMetrics.dpToPx(200)
    /**
     * Lazy because the lookup must wait until init has inflated the layout.
     */
    private val trash by lazy { findViewById<View>(android.R.id.icon) }
    private var currentAnimator: Animator? = null

    init {
        View.inflate(context, R.layout.layout_widget_trash, this)
        trash.invisible()
        // mutate gives this view its own drawable state, so changing alpha does not affect other
        // users of the same resource.
        background = ContextCompat.getDrawable(context, R.drawable.background_widget_content_scrim)!!.mutate()
        background.alpha = 0
        smartIcon.motionController.addListener(object : MotionController.Listener {

            // Reused buffers avoid allocating arrays on every drag event.
            private val iconLocation = IntArray(2)
            private val trashLocation = IntArray(2)

            override fun onPress(): Boolean {
                trash.isActivated = false
                animateVisibility(true)
                return false
            }

            override fun onRelease(): Boolean {
                // The activation check runs when the exit animation ends, before the end action
                // resets the flag, so onDropped sees the state from the moment of release.
                animateVisibility(false) {
                    if (trash.isActivated) {
                        onDropped()
                    }
                }

                trash.animate()
                    .translationX(0f)
                    .start()

                return trash.isActivated
            }

            override fun onDragMove(x: Float, y: Float): Boolean {
                smartIcon.icon.getLocationOnScreen(iconLocation)
                trash.getLocationOnScreen(trashLocation)
                // Compares top-left corners; e.g. icon at (500, 1800) and trash at (540, 1900)
                // give deltas -40 and -100, a distance of about 107.7 px, which is active under a
                // 400 px threshold.
                val xDelta = iconLocation[0] - trashLocation[0]
                val yDelta = iconLocation[1] - trashLocation[1]
                val distance = sqrt((xDelta * xDelta + yDelta * yDelta).toDouble())
                val isActive = distance < dragThreshold
                // Haptic feedback fires only on the transition into the active state, not on every
                // move inside the radius.
                if (isActive && !trash.isActivated) {
                    performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP)
                }
                trash.isActivated = isActive
                // Integer arithmetic truncates before conversion; e.g. xDelta -540, trash width
                // 200 and a screen width of 1080 give -108000 / 1080 = -100 px.
                trash.translationX = ((xDelta * trash.width) / resources.displayMetrics.widthPixels).toFloat()
                return false
            }
        })
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Resets the trash on every attach, because an earlier drag may have left it shifted,
        // activated or visible.
        trash.apply {
            isActivated = false
            translationX = 0f
            translationX = 0f
            invisible()
        }
        background.alpha = 0
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        currentAnimator?.cancel()
        currentAnimator = null
    }

    fun animateVisibility(entering: Boolean, onAnimationComplete: (() -> Unit)? = null) {
        currentAnimator?.cancel()
        // Animates the drawable's alpha through its setter from the current value to 255 or 0, so
        // a reversed fade continues smoothly.
        val alphaAnimator = ObjectAnimator.ofInt(background, "alpha", if (entering) 0xff else 0x00)
        currentAnimator = alphaAnimator
        alphaAnimator.apply {
            duration = 350
            start()
        }

        if (entering) {
            // The trash slides in only after the scrim fade finishes.
            alphaAnimator.addEndListener {
                trash.apply {
                    isActivated = false
                    visibility = View.VISIBLE
                    // Starts one full view height below its rest position and overshoots back to
                    // zero translation.
                    translationY = this@WidgetTrash.height.toFloat()
                    animate().translationY(0f).apply {
                        duration = 350
                        interpolator = Interpolators.overshootInterpolator
                        // The same animator object is reused by the view, so any
                        // exitLocationUpdater left from a previous exit must be cleared here.
                        setUpdateListener(null)
                        withEndAction(onAnimationComplete?.let { handler -> Runnable { handler() } })
                        start()
                    }
                }
            }
        } else {
            // Uses absolute y, not translationY, to drop the trash to this view's bottom edge
            // whatever translation dragging left behind.
            val animatePropertyTo = trash.animate()
                .y(height.toFloat())
                .apply {
                    duration = 350
                    interpolator = Interpolators.anticipateInterpolator
                }
            // Only an activated trash drags the icon with it; otherwise a leftover updater is
            // cleared.
            if (trash.isActivated) {
                animatePropertyTo.setUpdateListener(exitLocationUpdater)
            } else {
                animatePropertyTo.setUpdateListener(null)
            }
            animatePropertyTo.apply {
                start()
                withEndAction {
                    onAnimationComplete?.invoke()
                    trash.isActivated = false
                }
            }
        }
    }

    // Moves the smart icon along with the trash while the trash animates out
    private val exitLocationUpdater = object : ValueAnimator.AnimatorUpdateListener {

        private val selfLocation = IntArray(2)
        private val iconLocation = IntArray(2)
        private val trashPosition = IntArray(2)

        // Moves a point from this view's coordinates into the icon's: e.g. this window at screen x
        // 0 with layout x 0 and the icon at screen x 310 with layout x 300 give xDelta = 0 - 10 =
        // -10.
        private fun adjustPosition(position: IntArray) {
            smartIcon.icon.getLocationOnScreen(iconLocation)
            this@WidgetTrash.getLocationOnScreen(selfLocation)
            val iconLayout = smartIcon.layoutParams as WindowManager.LayoutParams
            val trashLayout = this@WidgetTrash.layoutParams as WindowManager.LayoutParams
            val xDelta = (selfLocation[0] - trashLayout.x) - (iconLocation[0] - iconLayout.x)
            val yDelta = (selfLocation[1] - trashLayout.y) - (iconLocation[1] - iconLayout.y)
            position[0] += xDelta
            position[1] += yDelta
        }

        override fun onAnimationUpdate(animation: ValueAnimator) {
            // The trash's x and y are relative to this view; they are rounded and shifted on every
            // frame so the icon follows the trash as it falls.
            trashPosition[0] = trash.x.roundToInt()
            trashPosition[1] = trash.y.roundToInt()
            adjustPosition(trashPosition)
            smartIcon.motionController.moveTo(trashPosition[0].toFloat(), trashPosition[1].toFloat())
        }

    }
}
