/*
 * Turns a Base64 string back into an RSA private key. PBKDF2 derives a key from the password and
 * salt, and its hex form is made into an AES key. That key CTR-decrypts the data into hex numbers
 * joined by underscores. Only the first two numbers, the modulus and the private exponent, build
 * the key spec.
 */
package gardenor.security.v2

import androidx.annotation.VisibleForTesting
import java.math.BigInteger
import java.security.GeneralSecurityException
import java.security.KeyFactory
import java.security.interfaces.RSAPrivateKey
import java.security.spec.RSAPrivateKeySpec
import gardenor.exception.InvalidPasswordException
import gardenor.exception.GardenorSecurityException
import gardenor.security.Cipher
import gardenor.security.PBKDF2
import gardenor.security.PrivateKeyDecoder
import gardenor.utils.decodeBase64
import gardenor.utils.removeChar
import gardenor.utils.toHex

/**
 * The [PrivateKeyDecoder] implementation for the V2 algorithm.
 *
 * @param salt the salt to decode private keys
 */
internal class PrivateKeyDecoderV2(private val salt: ByteArray) : PrivateKeyDecoder {

    private val keyFactory = SecretKeyFactoryV2()
    private val pbkdf2 by lazy { PBKDF2.create(PBKDF2.Hmac.SHA1) }

    override fun decodePrivateKey(password: String, encodedKey: String): RSAPrivateKey =
        try {
            val spec = decodeKeySpec(password, encodedKey.decodeBase64())
            KeyFactory.getInstance("RSA")
                .generatePrivate(spec) as RSAPrivateKey
        } catch (e: GeneralSecurityException) {
            throw GardenorSecurityException(e)
        }

    @VisibleForTesting
    fun decodeKeySpec(password: String, data: ByteArray): RSAPrivateKeySpec {
        val (modulus, exponent) = decodeBigIntegers(password, data, 2)
        return RSAPrivateKeySpec(modulus, exponent)
    }

    @VisibleForTesting
    fun decodeBigIntegers(password: String, data: ByteArray, size: Int): List<BigInteger> =
        try {
            val key = pbkdf2
                .deriveKey(password.toCharArray(), salt, 1_000, 256)
                .toHex()
            val spec = keyFactory.deriveKey(key)
            // For size 2 the split limit is 3, so the third part keeps the rest of the text
            // unsplit and the filter drops it; size 0 keeps every part.
            AesCtrCipher(spec, Cipher.Mode.DECRYPT)
                .process(data)
                .let { String(it).removeChar('\n') }
                .split("_", limit = if (size > 0) size + 1 else 0)
                .filterIndexed { index, _ -> size == 0 || index < size }
                .map { number -> BigInteger(number, 16) }
        } catch (e: IllegalArgumentException) {
            // A wrong password decrypts to different bytes, and non-hex parts make BigInteger
            // throw NumberFormatException, a subclass of IllegalArgumentException, so it surfaces
            // as a password error.
            throw InvalidPasswordException(e)
        }
}
