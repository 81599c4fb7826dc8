/*
 * Coalesces calls. schedule posts one delayed message only if none is pending, so emitter runs at
 * most once per delay window. After cancel, the handler is gone and schedule does nothing.
 */
package gardenor.utils

import android.os.Handler
import java.util.concurrent.TimeUnit

class Throttler(
    delay: Int,
    delayUnit: TimeUnit,
    emitter: () -> Unit,
) {

    private val delayMillis: Long =
        TimeUnit.MILLISECONDS.convert(delay.toLong(), delayUnit)

    private var handler: Handler? = Handler(Handler.Callback {
        emitter()
        false
    })

    fun schedule() {
        if (handler?.hasMessages(0) == false) {
            handler?.sendEmptyMessageDelayed(0, delayMillis)
        }
    }

    fun cancel() {
        handler?.removeMessages(0)
        handler = null
    }
}
