/*
 * Encodes a char array as UTF-8 by hand into a byte stream, so no String is built from it. Chars
 * are read as UTF-16 units, and a surrogate pair is combined into one four-byte sequence.
 */
package gardenor.security

import java.io.ByteArrayOutputStream

internal fun CharArray.toUtf8Bytes(): ByteArray {
    return encodeUtf8()
}

private fun CharArray.encodeUtf8(): ByteArray {
    val stream = ByteArrayOutputStream()
    var i = 0
    while (i < size) {
        val c = this[i]
        when {
            // One byte encoding.
            c < '\u0080' -> {
                stream.write(c.toInt())
            }
            // Two byte encoding.
            c < '\u0800' -> {
                // For example, U+00E9 becomes 0xC3 0xA9.
                stream.write(c.toInt() shr 6 or 0xc0)
                stream.write(c.toInt() and 0x3f or 0x80)
            }
            // Three byte encoding.
            c < '\uD800' || c > '\uDFFF' -> {
                stream.write(c.toInt() shr 12 or 0xe0)
                stream.write(c.toInt() shr 6 and 0x3f or 0x80)
                stream.write(c.toInt() and 0x3f or 0x80)
            }
            // Surrogate pair.
            else -> {
                // Extract a Unicode code point from the surrogate pair.
                i++
                if (i >= size) {
                    throw IllegalStateException("invalid UTF-16 codepoint")
                }
                val c1 = this[i]
                // A low surrogate with no preceding high surrogate is rejected.
                if (c > '\uDBFF') {
                    throw IllegalStateException("invalid UTF-16 codepoint")
                }
                // For example, the pair D83D DE00 gives (0x3D shl 10 or 0x200) + 0x10000 =
                // 0x1F600.
                val codepoint = (c.toInt() and 0x3FF shl 10 or (c1.toInt() and 0x3FF)) + 0x10000
                // Now encode it as 4 UTF-8 bytes.
                stream.write(codepoint shr 18 or 0xf0)
                stream.write(codepoint shr 12 and 0x3f or 0x80)
                stream.write(codepoint shr 6 and 0x3f or 0x80)
                stream.write(codepoint and 0x3f or 0x80)
            }
        }
        // After a surrogate pair, i has already moved once, so this step skips past the low
        // surrogate.
        i++
    }
    return stream.toByteArray()
}
