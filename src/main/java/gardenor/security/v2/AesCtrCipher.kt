package gardenor.security.v2

import java.security.GeneralSecurityException
import java.security.SecureRandom
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

import gardenor.exception.GardenorSecurityException
import gardenor.security.Cipher

internal class AesCtrCipher(
    private val key: SecretKeySpec,
    private val mode: Cipher.Mode
) : Cipher {

    override fun process(data: ByteArray): ByteArray =
        try {
            when (mode) {
                Cipher.Mode.ENCRYPT -> encrypt(data)
                Cipher.Mode.DECRYPT -> decrypt(data)
            }
        } catch (e: GeneralSecurityException) {
            throw GardenorSecurityException(e)
        }

    private fun decrypt(data: ByteArray): ByteArray {
        // The first 8 bytes of the data are the IV prefix; the remaining IV bytes start at zero
        val iv = ByteArray(16)
        for (i in 0 until 16) {
            iv[i] = if (i < 8) data[i] else 0
        }
        cipher.init(javax.crypto.Cipher.DECRYPT_MODE, key, IvParameterSpec(iv))
        return cipher.doFinal(data, 8, data.size - 8)
    }

    private fun encrypt(data: ByteArray): ByteArray {
        // IV: 2 bytes of milliseconds, 2 bytes of seconds, 4 random bytes, then a zeroed counter.
        // The first 8 bytes of the IV are prepended to the encrypted data.
        val iv = ByteArray(16)
        val millis = System.currentTimeMillis()
        val seconds = millis / 1_000
        iv[0] = (millis and 0xFF).toByte()
        iv[1] = (millis shr 8 and 0xFF).toByte()
        iv[2] = (seconds and 0xFF).toByte()
        iv[3] = (seconds shr 8 and 0xFF).toByte()
        val randomBytes = ByteArray(4)
        secureRandom.nextBytes(randomBytes)
        randomBytes.copyInto(iv, 4)
        cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, key, IvParameterSpec(iv))
        return iv.copyOfRange(0, 8) + cipher.doFinal(data)
    }

    private val cipher by lazy { javax.crypto.Cipher.getInstance("AES/CTR/NoPadding") }

    private val secureRandom by lazy { SecureRandom() }
}
