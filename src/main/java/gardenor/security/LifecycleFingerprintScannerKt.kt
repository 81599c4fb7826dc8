package gardenor.security

import androidx.lifecycle.Lifecycle

/**
 * Creates a [LifecycleFingerprintScanner] instance with the specified [lifecycle].
 *
 * @property lifecycle the target [Lifecycle]
 */
fun FingerprintScanner.create(lifecycle: Lifecycle) = LifecycleFingerprintScanner(lifecycle, this)

/**
 * Creates and starts a [LifecycleFingerprintScanner] instance with the specified [lifecycle].
 *
 * @property lifecycle the target [Lifecycle]
 */
inline fun FingerprintScanner.createAndStart(lifecycle: Lifecycle) = create(lifecycle).also { it.start() }
