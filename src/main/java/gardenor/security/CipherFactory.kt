package gardenor.security

import gardenor.api.model.SecureMessage
import gardenor.exception.GardenorSecurityException

/**
 * Creates message decoders and encoders.
 */
interface CipherFactory {
	/**
	 * Only decoding needs the password, and it may fail with GardenorSecurityException.
	 */
	@Throws(GardenorSecurityException::class)
	fun createDecoder(password: String): MessageDecoder
	fun createEncoder(scheme: SecureMessage.Scheme): MessageEncoder
}
