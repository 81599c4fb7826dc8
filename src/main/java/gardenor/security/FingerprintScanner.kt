package gardenor.security

/**
 * Implementations report results through a FingerprintManager.Callback.
 */
internal interface FingerprintScanner {
    fun start()
    fun stop()
}
