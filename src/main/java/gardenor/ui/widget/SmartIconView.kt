/*
 * Floating icon whose position is driven by a WidgetMotionController, which receives every touch
 * event and supplies the offsets used for center. While the icon is attached and not yet
 * discovered, it shakes repeatedly, each shake's delay taken from an exponential back-off and each
 * shake's end scheduling the next attempt. Setting hasBeenDiscovered to true, or detaching, ends
 * the chain, while setting it to false restarts it at attempt zero. Attaching also tracks a screen
 * view and, before drawing, places the icon at the display width and snaps it right; configuration
 * changes snap it right again.
 */
package gardenor.ui.widget

import android.animation.Animator
import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.graphics.Point
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import gardenor.R
import gardenor.analytics.Analytics
import gardenor.analytics.Screen
import gardenor.animation.addEndListener
import gardenor.animation.shake
import gardenor.di.Injectable
import gardenor.utils.BackOff
import gardenor.utils.Cancellable
import gardenor.utils.ExponentialBackOff
import gardenor.view.PreDrawObserver
import java.util.concurrent.TimeUnit
import kotlin.time.DurationUnit

class SmartIconView(context: Context, windowManager: WindowManager) :
  FrameLayout(context),
  Injectable {

  private val iconView: View by lazy { findViewById(android.R.id.icon) }

  private var preDrawCallback: Cancellable? = null

  private val backOff = ExponentialBackOff
    .newBuilder(1500, TimeUnit.MILLISECONDS)
    .apply {
      setMaxIntervalFromTime(4000, TimeUnit.MILLISECONDS)
      setMultiplier(1.25)
      setMaxRetries(5)
    }
    .build()

  private val analytics: Analytics by scope.inject()

  var motionController: WidgetMotionController = WidgetMotionController(windowManager, this)

  init {
    inflate(context, R.layout.layout_widget_icon, this)
  }

  var hasBeenDiscovered: Boolean = false
    set(value) {
      field = value
      if (field) {
        cancelDiscoverAnimation()
      } else {
        scheduleDiscoverAnimation(attempt = 0)
      }
    }

  private var discoverAnimator: Animator? = null

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()

    scheduleDiscoverAnimation(attempt = 0)

    preDrawCallback = PreDrawObserver(this) {
      // move widget to the right
      motionController.offsetX = resources.displayMetrics.widthPixels
      motionController.snapToRight()
      true
    }

    analytics.trackScreen(Screen.SMARTFIELD_ICON)
  }

  override fun onConfigurationChanged(newConfig: Configuration) {
    super.onConfigurationChanged(newConfig)

    motionController.snapToRight()
  }

  override fun onDetachedFromWindow() {
    cancelDiscoverAnimation()
    preDrawCallback?.cancel()

    super.onDetachedFromWindow()
  }

  @SuppressLint("ClickableViewAccessibility")
  override fun onTouchEvent(event: MotionEvent): Boolean {
    // The non-short-circuit or lets the FrameLayout still handle every event even when the motion
    // controller consumes it.
    return motionController.onTouchEvent(event) or super.onTouchEvent(event)
  }

  private fun scheduleDiscoverAnimation(attempt: Int) {
    // This also stops the chain when called while detached or after discovery.
    if (!isAttachedToWindow || hasBeenDiscovered) {
      cancelDiscoverAnimation()
    } else {
      val duration = backOff[attempt]
      // When the back-off yields BackOff.DEFAULT for this attempt, no shake is started, so the
      // chain stops.
      if (duration != BackOff.DEFAULT) {
        discoverAnimator = icon.shake(8f, 1).also { animator ->
          animator.startDelay = duration.toLong(DurationUnit.MILLISECONDS)
          animator.duration = 750
          animator.start()
          animator.addEndListener {
            // Chains only while this animator is still current; cancelDiscoverAnimation clears the
            // field first, so a cancelled shake schedules no further attempt.
            if (discoverAnimator === animator) scheduleDiscoverAnimation(attempt + 1)
          }
        }
      }
    }
  }

  private fun cancelDiscoverAnimation() {
    val animator = discoverAnimator
    discoverAnimator = null
    animator?.cancel()
  }

  val icon
    get() = iconView

  val center: Point
    get() {
      // The offsets mark the top-left corner, so adding half the size gives the icon's middle.
      val x = motionController.offsetX + width / 2
      val y = motionController.offsetY + height / 2
      return Point(x, y)
    }
}
