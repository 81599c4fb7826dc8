/*
 * Scanner that fails at once: start reports FingerprintInvalidatedException, stop does nothing.
 */
package gardenor.security

internal class InvalidatedFingerprintScanner(private val callback: FingerprintManager.Callback): FingerprintScanner {
    override fun start() = callback.onError(FingerprintInvalidatedException())
    override fun stop() = Unit
}
