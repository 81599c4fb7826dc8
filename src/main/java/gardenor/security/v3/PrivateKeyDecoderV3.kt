/*
 * Turns password-protected ENCRYPTED PRIVATE KEY PEM text into an RSA private key.
 */
package gardenor.security.v3

import java.security.KeyFactory
import java.security.interfaces.RSAPrivateKey
import java.security.spec.InvalidKeySpecException
import gardenor.exception.InvalidPasswordException
import gardenor.exception.GardenorSecurityException
import gardenor.security.PrivateKeyDecoder

class PrivateKeyDecoderV3 : PrivateKeyDecoder {

    /**
     * InvalidKeySpecException is reported as a wrong password. Every other failure, including a
     * failed cast, becomes GardenorSecurityException. The specific catch has to stay ahead of the
     * general one, or it would never be reached.
     */
    override fun decodePrivateKey(password: String, pem: String): RSAPrivateKey = try {
        val bytes = PemDecoder("ENCRYPTED PRIVATE KEY").decode(pem)
        val spec = PKCS8EncryptedKeySpec(password, bytes)
        KeyFactory.getInstance("RSA").generatePrivate(spec) as RSAPrivateKey
    } catch (e: InvalidKeySpecException) {
        throw InvalidPasswordException()
    } catch (e: Exception) {
        throw GardenorSecurityException(e)
    }
}
