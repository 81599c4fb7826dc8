/*
 * Encrypts a key pair's RSA private key under a password and emits it as ENCRYPTED PRIVATE KEY
 * PEM.
 */
package gardenor.security.v3

import java.security.KeyPair
import javax.crypto.spec.PBEKeySpec
import gardenor.security.PBKDF2
import gardenor.security.PrivateKeyEncoder

/**
 * Salt and iteration count are fixed per instance, so every encode call reuses them. Only the IV
 * changes from call to call.
 */
internal class PrivateKeyEncoderV3(
    private val salt: ByteArray,
    private val iterations: Int,
    private val hmac: PBKDF2.Hmac = PBKDF2.Hmac.SHA256,
    private val keyLength: Int = 256
) : PrivateKeyEncoder {

    fun encode(password: String, pair: KeyPair): String {
        val encryptedPkcs8 =
            toEncryptedPKCS8(pair, PBEKeySpec(password.toCharArray(), salt, iterations, keyLength), hmac)
        return PemEncoder("ENCRYPTED PRIVATE KEY").encode(encryptedPkcs8.encoded)
    }
}
