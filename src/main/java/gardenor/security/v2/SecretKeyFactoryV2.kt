/*
 * Derives an AES key from a password: its first keyLength characters, cut to their low bytes,
 * encrypt themselves under AES/ECB to form the key.
 */
package gardenor.security.v2

import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

internal class SecretKeyFactoryV2(private val keyLength: Int = 32) {

    fun deriveKey(input: String): SecretKeySpec {

        val cipher = Cipher.getInstance("AES/ECB/NoPadding")
        val passwordBytes = ByteArray(keyLength)

        for (n in 0 until keyLength) {
            // A string shorter than keyLength makes codePointAt throw.
            passwordBytes[n] = input.codePointAt(n).toByte()
        }

        cipher.init(
            Cipher.ENCRYPT_MODE,
            SecretKeySpec(passwordBytes, "AES")
        )

        val keyHash = cipher.doFinal(passwordBytes)

        // repeat the first 16 bytes of the hash over the remaining bytes
        for (i in 0 until keyLength - 16) {
            // For keyLength 32, bytes 0–15 are copied onto bytes 16–31.
            keyHash[i + 16] = keyHash[i]
        }
        return SecretKeySpec(keyHash, "AES")

    }

}
