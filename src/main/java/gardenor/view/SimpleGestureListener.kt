/*
 * A GestureListener that does nothing, meant for subclassing when only some callbacks matter. Each
 * method is empty or returns false.
 */
package gardenor.view

import android.view.MotionEvent

open class SimpleGestureListener : GestureListener {
    override fun onScrollEnd(event: MotionEvent) {
    }

    /**
     * Because this returns false, GestureDetector never passes scrolls on to onScroll unless a
     * subclass overrides it.
     */
    override fun onInterceptScroll(event: MotionEvent): Boolean {
        return false
    }

    override fun onShowPress(e: MotionEvent) {
    }

    override fun onSingleTapUp(e: MotionEvent): Boolean {
        return false
    }

    override fun onDown(e: MotionEvent): Boolean {
        return false
    }

    override fun onFling(e1: MotionEvent, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
        return false
    }

    override fun onScroll(e1: MotionEvent, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
        return false
    }

    override fun onLongPress(e: MotionEvent) {
    }
}
