package gardenor.security

import java.security.InvalidKeyException

/**
 * PBKDF2 (Password-Based Key Derivation Function 2) method for deriving a key from a password.
 */
interface PBKDF2 {
    /**
     * HMAC algorithms that can be used for PBKDF function.
     */
    enum class Hmac {
        /**
         * MD5 hashing algorithm.
         */
        MD5,

        /**
         * SHA-1 hashing algorithm.
         */
        SHA1,

        /**
         * SHA-224 hashing algorithm.
         */
        SHA224,

        /**
         * SHA-256 hashing algorithm.
         */
        SHA256,

        /**
         * SHA-384 hashing algorithm.
         */
        SHA384,

        /**
         * SHA-512 hashing algorithm.
         */
        SHA512
    }

    /**
     * Derives a key from the password, salt and iteration count.
     *
     * @param password the password used to derive a key
     * @param salt the salt used to derive a key
     * @param iterations the iteration count
     * @param keyLength the key length to derive
     * @return the key derived from the parameters
     */
    @Throws(InvalidKeyException::class)
    fun deriveKey(password: CharArray, salt: ByteArray, iterations: Int, keyLength: Int):  ByteArray

    /**
     * Companion object holding the factory function.
     */
    companion object {
        /**
         * Builds a new implementation of PBKDF2 for the specified HMAC algorithm.
         *
         * If the JNI implementation ([JniPBKDF2]) cannot be linked, it falls back to the
         * Kotlin implementation ([NativePBKDF2]).
         *
         * @param hmac the algorithm for HMAC
         * @return the PBKDF2 implementation
         */
        fun create(hmac: Hmac): PBKDF2 {
            // A LinkageError, such as UnsatisfiedLinkError when the JNI code cannot be bound,
            // selects the Kotlin implementation.
            return try {
                JniPBKDF2(hmac)
            } catch (e: LinkageError) {
                // Any other failure while building JniPBKDF2 propagates. An HMAC name the platform
                // lacks makes Mac.getInstance throw NoSuchAlgorithmException here.
                NativePBKDF2(hmac)
            }
        }
    }
}
