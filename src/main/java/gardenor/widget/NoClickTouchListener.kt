/*
 * Touch listener that consumes every touch, so the view it is set on never handles clicks.
 */
package gardenor.widget

import android.view.MotionEvent
import android.view.View

internal object NoClickTouchListener : View.OnTouchListener {
    override fun onTouch(v: View, event: MotionEvent) = true
}
