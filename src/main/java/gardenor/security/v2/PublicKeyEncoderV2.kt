package gardenor.security.v2

import java.security.interfaces.RSAPublicKey
import gardenor.security.PublicKeyEncoder

/**
 * The [PublicKeyEncoder] implementation for the V2 algorithm.
 *
 * This version of RSA public keys only contain a modulus to identify a public key.
 */
internal class PublicKeyEncoderV2 : PublicKeyEncoder {

    fun encodeModulus(key: RSAPublicKey): String = key.modulus.toString(16)
}
