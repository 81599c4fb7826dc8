package gardenor.widget

import android.os.SystemClock
import android.view.View
import java.util.WeakHashMap
import kotlin.math.abs

/**
 * Template click listener that filters bursts of clicks that are seen as one event.
 * As a result, only one click event will be sent.
 *
 * @param minIntervalMillis  the minimum interval between clicks to be considered as separate
 */
abstract class DebouncedOnClickListener(
    private val minIntervalMillis: Long
) : View.OnClickListener {

    /**
     * Keyed per view so one listener can serve several views; weak keys do not keep views alive.
     */
    private val lastClickTimes = WeakHashMap<View, Long>()

    override fun onClick(view: View) {
        val currentTime = SystemClock.uptimeMillis()
        val lastClickTime = lastClickTimes[view]
        // Updated on every click, including ignored ones. With 1000 ms, clicks at 0, 600 and 1200
        // fire only at 0.
        lastClickTimes[view] = currentTime

        // Strictly greater, so clicks exactly minIntervalMillis apart are ignored.
        if (lastClickTime == null || abs(currentTime - lastClickTime) > minIntervalMillis) {
            onDebouncedClick(view)
        }
    }

    /**
     * Click handler to override
     * @param view the view that was clicked
     */
    abstract fun onDebouncedClick(view: View)
}
