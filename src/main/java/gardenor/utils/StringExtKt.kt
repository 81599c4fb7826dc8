/*
 * Extension helpers for strings: hex and Base64 decoding to bytes, cached Uri parsing, accent
 * stripping, substring removal and splitting. Accent stripping decomposes the text with NFD, swaps
 * stroked L letters for plain ones, then deletes combining marks with a precompiled pattern.
 */
package gardenor.utils

import android.net.Uri
import android.util.Base64
import java.text.Normalizer
import java.util.regex.Pattern

/**
 * Shared by every toUri call; entries are never removed, so it holds one Uri for each distinct
 * string parsed.
 */
private val uriCache = HashMap<String, Uri>()

/* STRING <-> BYTE  */
// An odd-length input is read as if it had a leading '0'.
internal fun String.hexToBytes(): ByteArray {
    val odd = length.isOdd()
    // For "abc" (odd, length 3), the array has 2 bytes: byte 0 is '0','a' = 0x0A, and byte 1 is
    // 'b','c' = 0xBC. An empty string gives an empty array.
    return ByteArray((length + 1) / 2) { i ->
        val hexDigitHi = hexDigitValue(
            when {
                i == 0 && odd -> '0'
                odd -> this[i * 2 - 1]
                else -> this[i * 2]
            }
        )
        val hexDigitLo = when {
            i == 0 && odd -> this[0]
            odd -> this[i * 2]
            else -> this[i * 2 + 1]
        }

        (hexDigitValue(hexDigitLo) + hexDigitHi * 16).toByte()
    }
}

/**
 * Any character outside 0-9, A-F and a-f throws, so whitespace or a "0x" prefix makes hexToBytes
 * fail.
 */
fun hexDigitValue(c: Char): Int = when (c) {
    in '0'..'9' -> c - '0'
    in 'A'..'F' -> c - 'A' + 10
    in 'a'..'f' -> c - 'a' + 10
    else -> throw IllegalArgumentException("invalid character: $c")
}

internal val CharSequence.uri: Uri
    get() = this.toString().toUri()

fun String.toUri(): Uri =
    uriCache[this] ?: Uri.parse(this).also { uriCache[this] = it }

fun CharSequence?.isNotNullOrEmpty(): Boolean = !this.isNullOrEmpty()

private val combiningMarkPattern: Pattern = Pattern.compile("\\p{InCombiningDiacriticalMarks}+")

private val spacePattern = Pattern.compile("\\s+")

fun String.stripAccents(): String {
    val normalized = Normalizer.normalize(this, Normalizer.Form.NFD)
    val buf = StringBuilder(normalized)
    // NFD does not decompose Ł and ł, so without this step the mark removal would leave them
    // unchanged.
    buf.replaceStrokedLetters()
    return combiningMarkPattern.matcher(buf).replaceAll("")
}


fun String.removeSubstring(substring: String): String = replace(substring, "")

internal fun String.decodeBase64(flags: Int = 0): ByteArray = Base64.decode(this, flags)

val CharSequence?.isNotBlank: Boolean
    get() = !isNullOrBlank()
fun String.removeChar(char: Char): String = removeSubstring(char.toString())

private fun StringBuilder.replaceStrokedLetters() {
    // Each swap deletes one character and inserts one at the same index, so the length and indices
    // stay valid.
    for (i in indices) {
        if (this[i] == 'Ł') {
            deleteCharAt(i)
            insert(i, 'L')
        } else if (this[i] == 'ł') {
            deleteCharAt(i)
            insert(i, 'l')
        }
    }
}

fun CharSequence.splitOnWhitespace(): List<String> =
    split(spacePattern)

/**
 * at must lie in 0..length, or subSequence throws.
 */
fun CharSequence.splitAt(at: Int): Pair<String, String> =
    Pair(this.subSequence(0, at).toString(), this.subSequence(at, this.length).toString())
