/*
 * Encrypts an RSA private key under a password. PBKDF2 with the salt gives a hex key for AES-CTR.
 * The seven CRT components are written in hex, joined by underscores, then encrypted and
 * Base64-encoded.
 */
package gardenor.security.v2

import java.security.KeyPair
import gardenor.security.Cipher
import gardenor.security.PBKDF2
import gardenor.security.PrivateKeyEncoder
import gardenor.security.toRSAPrivateCrtKey
import gardenor.utils.toBase64
import gardenor.utils.toHex

/**
 * The [PrivateKeyEncoder] implementation for the V2 algorithm.
 *
 * @param salt the salt to encode private keys
 */
internal class PrivateKeyEncoderV2(private val salt: ByteArray) : PrivateKeyEncoder {

    private val keyFactory = SecretKeyFactoryV2()
    private val pbkdf2 by lazy { PBKDF2.create(PBKDF2.Hmac.SHA1) }

    fun encode(password: String, pair: KeyPair): String {
        val key = pbkdf2
            .deriveKey(password.toCharArray(), salt, 1_000, 256)
            .toHex()
        val privateKey = pair.toRSAPrivateCrtKey()
        // The modulus and private exponent come first, which is all PrivateKeyDecoderV2 reads
        // back; the cipher puts an 8-byte IV prefix before the ciphertext.
        return listOf(
            privateKey.modulus,
            privateKey.privateExponent,
            privateKey.primeP,
            privateKey.primeQ,
            privateKey.primeExponentP,
            privateKey.primeExponentQ,
            privateKey.crtCoefficient
        )
            .joinToString("_") { number -> number.toString(16) }
            .toByteArray()
            .let { data -> AesCtrCipher(keyFactory.deriveKey(key), Cipher.Mode.ENCRYPT).process(data) }
            .toBase64()
    }
}
