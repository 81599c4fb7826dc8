/*
 * Fingerprint error that records whether the user can retry; the secondary constructor reuses the
 * cause's message.
 */
package gardenor.security

open class FingerprintException(
	message: String?,
	val isRecoverable: Boolean,
	cause: Throwable? = null
) : Exception(message, cause) {

	constructor(isRecoverable: Boolean, cause: Throwable?) :
		this(cause?.message, isRecoverable, cause)
}
