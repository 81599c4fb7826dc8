package gardenor.security.v2

import androidx.annotation.VisibleForTesting
import java.security.interfaces.RSAPublicKey
import javax.crypto.Cipher
import gardenor.exception.GardenorSecurityException
import gardenor.security.SimpleCipher
import gardenor.security.encryptCipher

/**
 * A cipher which encrypts data with an RSA public key.
 *
 * The PKCS#1 padding takes 11 bytes of each block.
 */
@VisibleForTesting
internal class EncryptCipher private constructor(cipher: Cipher) :
    SimpleCipher(cipher, cipher.getOutputSize(1) - 11) {

    /**
     * Creates an [EncryptCipher] with the given [publicKey].
     *
     * @param publicKey the public key used to encrypt data
     */
    constructor(publicKey: RSAPublicKey) : this(
        try {
            publicKey.encryptCipher("RSA/ECB/PKCS1Padding", "BC")
        } catch (e: Exception) {
            throw GardenorSecurityException(e)
        }
    )
}
