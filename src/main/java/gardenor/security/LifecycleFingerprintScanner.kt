package gardenor.security

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

/**
 * A [FingerprintScanner] that automatically starts and stops the decorated scanner on lifecycle
 * events.
 *
 * @property lifecycle the target [Lifecycle]
 * @property scanner the scanner to start / stop at lifecycle events
 */
class LifecycleFingerprintScanner(
    private val lifecycle: Lifecycle,
    private val scanner: FingerprintScanner
) : FingerprintScanner, LifecycleObserver {

    private val observer = object : LifecycleObserver {
        @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
        fun start() = scanner.start()

        @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        fun stop() = scanner.stop()
    }

    /**
     * Starts the fingerprint scanner on the [Lifecycle.Event.ON_RESUME] event.
     */
    override fun start() {
        // Removing and re-adding makes the lifecycle replay events up to its current state, so
        // calling start() while already resumed starts the scanner right away, and repeated calls
        // never register the observer twice.
        lifecycle.removeObserver(observer)
        lifecycle.addObserver(observer)
    }

    /**
     * Detaches from the lifecycle and stops the fingerprint scanner right away.
     */
    override fun stop() {
        // Detach first so a later ON_RESUME cannot restart the scanner after it is stopped here.
        lifecycle.removeObserver(observer)
        scanner.stop()
    }

}
