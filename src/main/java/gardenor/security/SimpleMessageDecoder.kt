/*
 * Decrypts a SecureMessage with the RSA private key. The scheme's mime type must equal one fixed
 * value. The scheme's cipher name then picks either the legacy PKCS#1 cipher or RSA-OAEP with
 * SHA-256 MGF1, and the plaintext bytes are read as UTF-8 text.
 */
package gardenor.security

import androidx.annotation.VisibleForTesting
import java.security.interfaces.RSAPrivateKey
import java.security.spec.MGF1ParameterSpec
import gardenor.api.model.SecureMessage
import gardenor.api.model.UnsecureMessage
import gardenor.exception.UnsupportedEncryptionSchemeException
import gardenor.security.v2.LegacyCipher
import gardenor.security.v3.RSAOAEPCipher

@VisibleForTesting
class SimpleMessageDecoder(
  private val privateKey: RSAPrivateKey
) : MessageDecoder {

  override fun decode(message: SecureMessage): UnsecureMessage {
    if (message.scheme.mime != "application/vnd.gardenor.data.secure") {
      throw UnsupportedEncryptionSchemeException(message.scheme.mime)
    }
    val cipher = when (cipherOf(message.scheme)) {
      // A scheme with no cipher name is treated like rsa-pkcs1 and gets the legacy cipher.
      null, "rsa-pkcs1" -> LegacyCipher(privateKey)
      "rsa-oaep-sha256" -> RSAOAEPCipher(privateKey, MGF1ParameterSpec.SHA256)
      else -> throw UnsupportedEncryptionSchemeException(
        "unknown cipher: ${cipherOf(message.scheme)}"
      )
    }
    return UnsecureMessage(
      cipher.process(message.bytes).toString(Charsets.UTF_8)
    )
  }

}
