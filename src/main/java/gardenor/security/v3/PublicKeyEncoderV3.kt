package gardenor.security.v3

import java.security.interfaces.RSAPublicKey
import gardenor.security.PublicKeyEncoder

internal class PublicKeyEncoderV3 : PublicKeyEncoder {

    fun encode(key: RSAPublicKey): String {
        // Written under the same label that PublicKeyDecoderV3 reads.
        val pkcs1 = toPKCS1(key)
        val pem = PemEncoder("PUBLIC KEY").encode(pkcs1.encoded)
        return pem
    }
}
