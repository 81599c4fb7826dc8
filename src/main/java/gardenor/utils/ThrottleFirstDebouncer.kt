package gardenor.utils

import android.os.Handler
import android.os.Looper
import kotlin.time.TimeMark
import kotlin.time.TimeSource

/**
 * Runs an action right away unless the previous run is more recent than the back-off's maximum
 * interval; in that case the action is posted on the main thread with a delay that grows with
 * every successive call. Each call drops any action that is still pending.
 */

class ThrottleFirstDebouncer(private val backOff: ExponentialBackOff,
                             private val clock: TimeSource = TimeSource.Monotonic) {

    private var attempts: Int = 0

    private var last: TimeMark? = null

    private val handler: Handler by lazy { Handler(Looper.getMainLooper()) }

    fun post(action: () -> Unit) {
        // Dropping every pending message means only the latest action can still run.
        handler.removeCallbacksAndMessages(null)
        // Runs immediately, on the caller's thread, when nothing has run yet or the last run is at
        // least maxInterval old. Only this path resets attempts.
        last
            ?.takeIf { it.elapsedNow() < backOff.maxInterval }
            .let {
                when (it) {
                    null -> {
                        action()
                        last = clock.markNow()
                        attempts = 0
                    }
                    else ->
                        handler
                            .postDelayed(
                                {
                                    action()
                                    // A delayed run keeps attempts, so each later delay uses the
                                    // next back-off step. The first deferred call uses backOff[0].
                                    last = clock.markNow()
                                },
                                backOff[attempts++].inWholeMilliseconds,
                            )
                }
            }
    }
}
