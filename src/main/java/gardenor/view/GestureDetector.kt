package gardenor.view

import android.content.Context
import android.view.MotionEvent
import androidx.core.view.GestureDetectorCompat

class GestureDetector(
    context: Context,
    private val listener: GestureListener
) {
    /**
     * Set once onInterceptScroll accepts a gesture and cleared only on an unconsumed ACTION_UP, so
     * later scrolls skip the intercept check.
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
            // Until the listener accepts, scrolls are reported unconsumed and its onScroll is not
            // called.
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
        if (detector.onTouchEvent(event)) {
            return true
        } else if (event.action == MotionEvent.ACTION_UP) {
            if (scrolling) {
                scrolling = false
                listener.onScrollEnd(event)
            }
        }
        return false
    }

    fun isScrolling() = scrolling
}
