package gardenor.security.v2

import java.security.interfaces.RSAPrivateKey
import gardenor.exception.GardenorSecurityException
import gardenor.security.Cipher
import gardenor.security.decryptCipher

/**
 * A cipher which decrypts data.
 *
 * The data is decrypted block by block; when a block of the cipher's block size fails,
 * a block of 256 bytes is decrypted instead.
 */
internal class DecryptCipher private constructor(
    private val cipher: javax.crypto.Cipher
) : Cipher {

    /**
     * Creates a new [DecryptCipher] with the given [privateKey].
     *
     * @param privateKey the private key used to decrypt data
     */
    constructor(privateKey: RSAPrivateKey) : this(
        try {
            privateKey.decryptCipher("RSA/ECB/PKCS1Padding", "BC")
        } catch (e: Exception) {
            throw GardenorSecurityException(e)
        }
    )

    override fun process(data: ByteArray): ByteArray =
        try {
            var index = 0
            var result = byteArrayOf()
            while (index < data.size) {
                try {
                    val temp = cipher.doFinal(data, index, cipher.blockSize)
                    result += temp
                    index += cipher.blockSize
                } catch (e: Exception) {
                    val temp = cipher.doFinal(data, index, 256)
                    result += temp
                    index += 256
                }
            }

            result
        } catch (e: Exception) {
            throw GardenorSecurityException(e)
        }
}
