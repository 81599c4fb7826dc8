/*
 * Runs only the latest action of a burst, after the delay, on the given looper.
 */
package gardenor.utils

import android.os.Handler
import android.os.Looper
import java.util.concurrent.TimeUnit

class Debouncer(delay: Long, unit: TimeUnit, looper: Looper = Looper.getMainLooper()) {
    private var handler: Handler? = Handler(looper)
    private val delayMillis = TimeUnit.MILLISECONDS.convert(delay, unit)

    /**
     * E.g. with a 300 ms delay, calls at 0 and 100 ms run only the second, at 400 ms.
     */
    fun debounce(runnable: () -> Unit) {
        handler?.run {
            cancelPending()
            postDelayed({ runnable() }, delayMillis)
        }
    }

    fun cancelPending() = handler?.let {
        it.removeCallbacksAndMessages(null)
    }
}
