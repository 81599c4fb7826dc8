package gardenor.security.v3

import androidx.annotation.VisibleForTesting
import javax.crypto.SecretKey
import javax.crypto.spec.SecretKeySpec
import gardenor.security.PBKDF2
import gardenor.utils.asn1.ASN1Sequence
import gardenor.utils.asn1.getElement

internal class PBES2(sequence: ASN1Sequence) : PKCS5.Kdf {

    private val kdf = PBES2Kdf(sequence.getElement(0) as ASN1Sequence)
    private val enc = PBES2Enc(sequence.getElement(1) as ASN1Sequence)

    override fun createCipher(password: String): javax.crypto.Cipher {
        val cipher = javax.crypto.Cipher.getInstance(enc.encryptionAlgorithm)
        cipher.init(javax.crypto.Cipher.DECRYPT_MODE, deriveKey(password), enc.algorithmParameters)
        return cipher
    }

    @VisibleForTesting
    internal fun deriveKey(password: String): SecretKey {
        val pbkdf = PBKDF2.create(kdf.params.algorithm)
        val keyBytes = pbkdf.deriveKey(
                password.toCharArray(),
                kdf.params.salt,
                kdf.params.iterationCount,
                enc.keyLength)
        if (!enc.encryptionOid.matches(getNistAes())) {
            throw IllegalArgumentException("unsupported encryption algorithm: " + enc.encryptionOid)
        }
        return SecretKeySpec(keyBytes, "AES")
    }
}
