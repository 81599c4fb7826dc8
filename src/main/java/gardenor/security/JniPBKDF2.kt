/*
 * Delegates PBKDF2 key derivation to the native pbkdf2 library. The Hmac choice is mapped to an
 * integer code and the password is encoded as UTF-8. The derived key is written into a
 * preallocated buffer, and any nonzero native return becomes a RuntimeException.
 */
package gardenor.security

import androidx.annotation.VisibleForTesting

@VisibleForTesting
internal class JniPBKDF2 constructor(private val hmac: PBKDF2.Hmac): PBKDF2 {

    companion object {

        /**
         * Runs once, when the class is initialized, before any native call.
         */
        init {
            System.loadLibrary("pbkdf2")
        }

        private fun mapHmac(hmac: PBKDF2.Hmac) = when (hmac) {
            PBKDF2.Hmac.MD5 -> 3
            PBKDF2.Hmac.SHA1 -> 4
            PBKDF2.Hmac.SHA224 -> 5
            PBKDF2.Hmac.SHA256 -> 6
            PBKDF2.Hmac.SHA384 -> 7
            PBKDF2.Hmac.SHA512 -> 8
        }
    }

    override fun deriveKey(password: CharArray, salt: ByteArray, iterationCount: Int, keyLength: Int): ByteArray {
        require(iterationCount > 0) { "iteration count must be at least 1." }

        // For example, a keyLength of 256 gives 32 bytes, and 250 also gives 32.
        val output = ByteArray((keyLength + 7) / 8) // bits to bytes; generated key length is aligned to 8 bits (even if keyLength is not)

        val ret = _generateKey(mapHmac(hmac), password.toUtf8Bytes(), salt, iterationCount, output)
        if (ret != 0) {
            throw RuntimeException("unexpected error $ret")
        }

        return output
    }

    /**
     * @return 0 on success, otherwise an error code
     */
    private external fun _generateKey(hmac: Int, password: ByteArray, salt: ByteArray, iterationCount: Int, output: ByteArray): Int
}
