/*
 * Non-recoverable fingerprint error with no message, only an optional cause.
 */
package gardenor.security

class FingerprintInvalidatedException(cause: Throwable? = null) : FingerprintException(null, false, cause)
