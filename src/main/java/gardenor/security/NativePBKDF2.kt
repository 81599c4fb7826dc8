/*
 * Derives PBKDF2 keys in Kotlin on top of a JCA Mac. The password's UTF-8 bytes become the HMAC
 * key. Each output block XORs a chain of HMACs that starts from the salt plus a 4-byte big-endian
 * block index. The Mac and the scratch block are reused across all blocks.
 */
package gardenor.security

import androidx.annotation.VisibleForTesting
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import kotlin.experimental.xor

@VisibleForTesting
internal class NativePBKDF2(val mac: Mac) : PBKDF2 {

    constructor(hmac: PBKDF2.Hmac) : this(Mac.getInstance(hmac.algorithmName))

    override fun deriveKey(password: CharArray, salt: ByteArray, iterations: Int, keyLength: Int): ByteArray {
        require(iterations > 0) { "iteration count must be at least 1." }

        val block = ByteArray(mac.macLength)
        val hLen = mac.macLength
        // l is the number of hLen-sized blocks needed to cover ceil(keyLength / 8) bytes, so
        // keyLength is in bits. For example, 256 bits with SHA-1 (hLen 20) gives (32 + 19) / 20 =
        // 2 blocks and 40 output bytes.
        val l = ((keyLength + (Byte.SIZE_BITS - 1)) / Byte.SIZE_BITS + hLen - 1) / hLen
        val i = l * hLen
        val counter = ByteArray(4)
        val output = ByteArray(i)
        val key = SecretKeySpec(password.toUtf8Bytes(), mac.algorithm)

        // Computes one block of the derived key into output, starting at offset.
        fun ByteArray.generate(iterations: Int, counter: ByteArray, output: ByteArray, offset: Int) {
            mac.update(this, 0, size)
            mac.update(counter, 0, counter.size)
            mac.doFinal(block, 0)
            System.arraycopy(block, 0, output, offset, block.size)

            // The first HMAC is copied into the output. Each of the remaining iterations - 1
            // rounds hashes the previous result and XORs it into the output, so 1 iteration yields
            // the first HMAC alone.
            repeat(iterations - 1) {
                mac.update(block, 0, block.size)
                mac.doFinal(block, 0)
                repeat(block.size) { index ->
                    output[offset + index] = output[offset + index] xor block[index]
                }
            }
        }

        mac.init(key)
        var offset = 0
        for (j in 1..l) {
            // The index starts at 1 and carries upward when a byte wraps to zero, so 0x000000FF
            // becomes 0x00000100.
            counter[3]++
            for (k in 3 downTo 1) {
                if (counter[k] != 0.toByte()) {
                    break
                }
                counter[k - 1]++
            }

            salt.generate(iterations, counter, output, offset)
            offset += hLen
        }
        // Trims the surplus block bytes, for example from 40 bytes down to 32.
        return output.copyOfRange(0, (keyLength + (Byte.SIZE_BITS - 1)) / Byte.SIZE_BITS)
    }

    companion object {
        private val PBKDF2.Hmac.algorithmName: String
            get() = when (this) {
                PBKDF2.Hmac.MD5 -> "HmacMD5"
                PBKDF2.Hmac.SHA1 -> "HmacSHA1"
                PBKDF2.Hmac.SHA224 -> "HmacSHA224"
                PBKDF2.Hmac.SHA256 -> "HmacSHA256"
                PBKDF2.Hmac.SHA384 -> "HmacSHA384"
                PBKDF2.Hmac.SHA512 -> "HmacSHA512"
            }
    }

}
