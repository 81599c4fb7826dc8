/*
 * Reads PBES2 parameters, a two-element sequence of key-derivation settings followed by encryption
 * settings, and turns a password into an initialized AES decryption cipher. The key comes from
 * PBKDF2, using the digest, salt and iteration count from the first element and the key length
 * from the second.
 */
package gardenor.security.v3

import androidx.annotation.VisibleForTesting
import javax.crypto.SecretKey
import javax.crypto.spec.SecretKeySpec
import gardenor.security.PBKDF2
import org.bouncycastle.asn1.ASN1Sequence
import gardenor.utils.asn1.get

internal class PBES2(sequence: ASN1Sequence) : PKCS5.Kdf {

    private val kdf = PBES2Kdf(sequence[0] as ASN1Sequence)
    private val enc = PBES2Enc(sequence[1] as ASN1Sequence)

    override fun createCipher(password: String): javax.crypto.Cipher {
        val cipher = javax.crypto.Cipher.getInstance(enc.encryptionAlgorithm)
        cipher.init(javax.crypto.Cipher.DECRYPT_MODE, deriveKey(password), enc.algorithmParameters)
        return cipher
    }

    @VisibleForTesting
    internal fun deriveKey(password: String): SecretKey {
        val pbkdf = PBKDF2.create(kdf.params.digestAlgorithm)
        val keyBytes = pbkdf.deriveKey(
                password.toCharArray(),
                kdf.params.salt,
                kdf.params.iterations,
                enc.keyLength)
        // The prefix test passes any OID under 2.16.840.1.101.3.4.1, such as AES-256-CBC's arc 42.
        if (!enc.encryptionOid.on(getNistAes())) {
            throw IllegalArgumentException("unsupported encryption algorithm: " + enc.encryptionOid)
        }
        return SecretKeySpec(keyBytes, "AES")
    }
}
