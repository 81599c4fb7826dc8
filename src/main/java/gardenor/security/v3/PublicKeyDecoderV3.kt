/*
 * Parses PUBLIC KEY PEM text into an RSA public key. It Base64-decodes the body and reads it as
 * X.509 key data through the RSA KeyFactory. Any text outside the header and footer lines is
 * ignored.
 */
package gardenor.security.v3

import java.security.KeyFactory
import java.security.interfaces.RSAPublicKey
import java.security.spec.X509EncodedKeySpec
import gardenor.exception.GardenorSecurityException
import gardenor.security.PublicKeyDecoder

class PublicKeyDecoderV3 : PublicKeyDecoder {

    /**
     * Any failure, whether bad PEM, bad base64 or bad key data, becomes GardenorSecurityException.
     */
    override fun decodePublicKey(pem: String): RSAPublicKey = try {
        val bytes = PemDecoder("PUBLIC KEY").decode(pem)
        val spec = X509EncodedKeySpec(bytes)
        KeyFactory.getInstance("RSA").generatePublic(spec) as RSAPublicKey
    } catch (e: Exception) {
        throw GardenorSecurityException(e)
    }
}
