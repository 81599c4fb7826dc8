/*
 * Emits an RSA public key as PUBLIC KEY PEM, wrapping the DER bytes produced by toPKCS1.
 */
package gardenor.security.v3

import java.security.interfaces.RSAPublicKey
import gardenor.security.PublicKeyEncoder

internal class PublicKeyEncoderV3 : PublicKeyEncoder {

    fun encode(key: RSAPublicKey): String {
        return PemEncoder("PUBLIC KEY").encode(toPKCS1(key).encoded)
    }
}
