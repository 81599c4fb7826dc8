/*
 * Base exception for encryption-scheme failures, extending the common security exception.
 */
package gardenor.exception

open class EncryptionSchemeException(message: String? = null, cause: Throwable? = null) : GardenorSecurityException(message, cause)
