package gardenor.security

import gardenor.api.model.SecureMessage
import gardenor.api.model.UnsecureMessage

/**
 * Decodes [SecureMessage] and returns [UnsecureMessage] as its result.
 */
interface MessageDecoder {
    /**
     * Decodes the message and return its content.
     *
     * @return an instance of [UnsecureMessage] representing the decoded message.
     */
    fun decode(message: SecureMessage): UnsecureMessage
}
