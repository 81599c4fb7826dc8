package gardenor.security

import gardenor.api.model.SecureMessage
import gardenor.api.model.UnsecureMessage

/**
 * Encodes [UnsecureMessage] and returns [SecureMessage] as its result.
 */
interface MessageEncoder {
    /**
     * Encodes and encrypts the message and return its content.
     *
     * @return an instance of [SecureMessage] representing the encoded and encrypted message.
     */
    fun encode(message: UnsecureMessage): SecureMessage
}
