package gardenor.security.v3

import java.security.GeneralSecurityException
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec
import gardenor.exception.GardenorSecurityException
import gardenor.security.Cipher

/**
 * AES-GCM cipher. Requires the cryptography provider to support the "AES/GCM/NoPadding" cipher
 *
 * @param mode the cipher mode: either encrypt or decrypt.
 * @param keySpec the AES key.
 * @param gcmSpec GCM parameters holding the initialization vector.
 * @param aad additional authenticated data.
 */
internal class AesGcmCipher private constructor(
        private val mode: Cipher.Mode,
        private val keySpec: SecretKeySpec,
        private val gcmSpec: GCMParameterSpec,
        private val aad: ByteArray
) : Cipher {

    private val cipher: javax.crypto.Cipher by lazy { javax.crypto.Cipher.getInstance("AES/GCM/NoPadding") }

    private fun decrypt(data: ByteArray): ByteArray {
        cipher.init(javax.crypto.Cipher.DECRYPT_MODE, keySpec, gcmSpec)
        cipher.updateAAD(aad)
        return cipher.doFinal(data)
    }

    private fun encrypt(data: ByteArray): ByteArray {
        cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, keySpec, gcmSpec)
        cipher.updateAAD(aad)
        return cipher.doFinal(data)
    }

    override fun process(data: ByteArray): ByteArray {

        try {
            return when (mode) {
                Cipher.Mode.ENCRYPT -> encrypt(data)
                Cipher.Mode.DECRYPT -> decrypt(data)
            }
        } catch (ex: GeneralSecurityException) {
            throw GardenorSecurityException(ex)
        }
    }

}
