/*
 * Encrypts an UnsecureMessage by taking its toString() text as UTF-8 bytes and passing them
 * through the given Cipher. It then tags the result with the scheme fixed at construction.
 */
package gardenor.security

import androidx.annotation.VisibleForTesting
import gardenor.api.model.SecureMessage
import gardenor.api.model.UnsecureMessage

@VisibleForTesting
class SimpleMessageEncoder(
  private val cipher: Cipher,
  private val scheme: SecureMessage.Scheme
) : MessageEncoder {

  private fun UnsecureMessage.toBytes(): ByteArray = toString().toByteArray(Charsets.UTF_8)

  override fun encode(message: UnsecureMessage): SecureMessage {
    return SecureMessage(
      bytes = cipher.process(message.toBytes()),
      scheme = scheme
    )
  }

}
