/*
 * Forwards every gesture callback from a GestureDetectorCompat to a GestureListener, but gates
 * scrolls: within a gesture, scrolls reach onScroll only after onInterceptScroll accepts one.
 * onTouch must receive each touch event, because it also ends an accepted scroll by calling
 * onScrollEnd on up or cancel.
 */
package gardenor.view

import android.content.Context
import android.view.MotionEvent
import androidx.core.view.GestureDetectorCompat

class GestureDetector(
    context: Context,
    private val listener: GestureListener
) {
    /**
     * Set once onInterceptScroll accepts a gesture and cleared on ACTION_UP or ACTION_CANCEL, so
     * later scrolls in the same gesture skip the intercept check.
     */
    private var scrolling: Boolean = false

    private val detector = GestureDetectorCompat(context, object : android.view.GestureDetector.OnGestureListener {
        override fun onShowPress(e: MotionEvent) {
            listener.onShowPress(e)
        }

        override fun onSingleTapUp(e: MotionEvent): Boolean {
            return listener.onSingleTapUp(e)
        }

        override fun onDown(e: MotionEvent): Boolean {
            return listener.onDown(e)
        }

        override fun onFling(e1: MotionEvent, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            return listener.onFling(e1, e2, velocityX, velocityY)
        }

        override fun onScroll(e1: MotionEvent, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            // Until a scroll is accepted, each move asks onInterceptScroll with the down event, so
            // a later move can still be accepted. Moves that are refused return false.
            if (!scrolling) {
                if (listener.onInterceptScroll(e1))
                    scrolling = true
                else
                    return false
            }
            return listener.onScroll(e1, e2, distanceX, distanceY)
        }

        override fun onLongPress(e: MotionEvent) {
            listener.onLongPress(e)
        }
    })

    fun onTouch(event: MotionEvent): Boolean {
        val handled = detector.onTouchEvent(event)
        // This check runs after the detector has handled the event, so a fling from this up event
        // reaches the listener before onScrollEnd.
        if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
            if (scrolling) {
                scrolling = false
                listener.onScrollEnd(event)
            }
        }
        return handled
    }

    fun isScrolling() = scrolling
}
