/*
 * Splits the message into chunks of at most blockSize bytes, runs each chunk through the wrapped
 * cipher's doFinal, and joins the outputs in order. Any exception becomes a
 * GardenorSecurityException.
 */
package gardenor.security

import androidx.annotation.VisibleForTesting
import java.io.ByteArrayOutputStream
import gardenor.exception.GardenorSecurityException

open class SimpleCipher(
  private val cipher: javax.crypto.Cipher,
  @VisibleForTesting
  private val blockSize: Int
) : gardenor.security.Cipher {

  init {
    require(blockSize > 0)
  }

  override fun process(message: ByteArray): ByteArray {
    return try {
      val outputStream = ByteArrayOutputStream()
      var offset = 0
      while (offset < message.size) {
        // With 300 bytes and blockSize 128, the chunks are 128, 128 and 44 bytes long. An empty
        // message skips the loop and yields an empty array.
        val length = Math.min(blockSize, message.size - offset)
        outputStream.write(cipher.doFinal(message, offset, length))
        offset += length
      }
      outputStream.toByteArray()
    } catch (e: Exception) {
      throw GardenorSecurityException(e)
    }
  }

}
