/*
 * Start and stop handle returned by enroll and authenticate.
 */
package gardenor.security

interface FingerprintScanner {
    fun start()
    fun stop()
}
