/*
 * Encryption-scheme exception for an invalid scheme, adding no behavior of its own.
 */
package gardenor.exception

class InvalidEncryptionSchemeException(message: String? = null, cause: Throwable? = null) : EncryptionSchemeException(message, cause)
