package gardenor.ui.widget

import android.content.Context
import android.view.MotionEvent
import gardenor.view.GestureDetector
import gardenor.view.SimpleGestureListener
import kotlin.math.roundToInt

/**
 * Coordinates the motion (i.e. horizontal and vertical movement) of the widget.
 *
 * @param context The context associated with this controller.
 * @param mover The widget to move around.
 */
open class MotionController(
  context: Context,
  protected val mover: Mover
) : Mover by mover {

  /**
   * Interface definition to receive the drag events of the controller.
   */
  interface Listener {

    /**
     * Called when a drag is about to start.
     *
     * @return `true` to handle the event instead of the controller.
     */
    fun onPress(): Boolean

    /**
     * Called when a movement has been detected.
     *
     * @param x The new horizontal offset.
     * @param y The new vertical offset.
     * @return `true` to handle the event instead of the controller.
     */
    fun onDragMove(x: Float, y: Float): Boolean

    /**
     * Called when a drag has ended.
     *
     * @return `true` to handle the event instead of the controller.
     */
    fun onRelease(): Boolean
  }

  private val gestureDetector = GestureDetector(context,
    object : SimpleGestureListener() {

      private var startX = 0
      private var startY = 0

      // A listener returning true from onPress claims the drag. Otherwise canDrag decides whether
      // the detector starts scrolling.
      override fun onInterceptScroll(event: MotionEvent): Boolean {
        // remember the offsets at the start of the drag
        startX = offsetX
        startY = offsetY

        if (listeners.any { it.onPress() }) {
          return true
        }

        return canDrag(startX.toFloat(), startY.toFloat())
      }

      override fun onScroll(
        e1: MotionEvent,
        e2: MotionEvent,
        distanceX: Float,
        distanceY: Float
      ): Boolean {
        // The position is rebuilt from raw screen coordinates against the first event instead of
        // summing distanceX and distanceY, so rounding never drifts. With a start of 100 and a
        // finger moving from 50 to 80, x is 130.
        val x = startX + (e2.rawX - e1.rawX)
        val y = startY + (e2.rawY - e1.rawY)
        // any stops at the first listener returning true. The remaining listeners and onDrag are
        // then skipped.
        return listeners.any { it.onDragMove(x, y) } || onDrag(x, y)
      }

      override fun onScrollEnd(event: MotionEvent) {
        if (listeners.any { it.onRelease() }) {
          return
        }

        settle()
      }
    },
  )

  /**
   * This is declared after gestureDetector but only read inside its callbacks, which run after
   * construction.
   */
  private val listeners = ArrayList<Listener>()

  /** @see [Listener] */
  fun addListener(listener: Listener) {
    listeners += listener
  }

  /** Determines whether this controller is currently in an active state. */
  val isActive get() = gestureDetector.isScrolling()

  /** Forwards the touch [event] to the gesture detector. */
  fun onTouchEvent(event: MotionEvent) = gestureDetector.onTouch(event)

  /** Callback to adjust the motion in reaction to a drag action (i.e. touch motion). */
  open fun onDrag(x: Float, y: Float): Boolean {
    moveTo(x, y)
    return true
  }

  /** Checks whether a drag is allowed with motions to the horizontal and vertical axis. */
  open fun canDrag(x: Float, y: Float) =
    true

  /** Called when a drag has ended and no listener handled it. */
  open fun settle() = Unit

  /** Sets the horizontal offset of the mover. */
  open fun setX(value: Float) {
    // Offsets are rounded to whole pixels. For example, 12.5 becomes 13.
    mover.offsetX = value.roundToInt()
  }

  /** Sets the vertical offset of the mover. */
  open fun setY(value: Float) {
    mover.offsetY = value.roundToInt()
  }

  /** Moves the widget to the given offsets. */
  open fun moveTo(x: Float, y: Float) {
    setX(x)
    setY(y)
  }
}
