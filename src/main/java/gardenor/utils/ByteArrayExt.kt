/*
 * Encodes byte arrays as Base64 or hexadecimal text.
 */
package gardenor.utils

import android.util.Base64

fun ByteArray.toBase64(flags: Int = 2) =
    String(Base64.encode(this, flags), Charsets.US_ASCII)

@JvmOverloads
fun ByteArray.toHex(upper: Boolean = false): String {
    val format = if (upper) "%02X" else "%02x"
    // Masking with 0xFF maps a byte of -1 to 255, so it prints as ff.
    fun Byte.format() = String.format(format, toInt().and(0xFF))
    return joinToString(separator = "", transform = Byte::format)
}
