package gardenor.security.v3

import java.io.BufferedReader
import java.io.StringReader
import gardenor.utils.decodeBase64

/**
 * Markers must match whole lines exactly. Without a header nothing is collected, and without a
 * footer reading continues to end of input.
 */
internal class PemDecoder(private val label: String) {

    /**
     * Extracts all lines between a header line "-----BEGIN <label>-----" and a footer line "-----END <label>-----".
     * Joins all lines in between without delimiters and decodes it base64.
     */
    fun decode(reader: BufferedReader): ByteArray =
        reader.lineSequence()
            .dropWhile { it != "-----BEGIN $label-----" }
            .drop(1)
            .takeWhile { it != "-----END $label-----" }
            .joinToString("")
            .decodeBase64()

    fun decode(s: String): ByteArray = decode(BufferedReader(StringReader(s)))
}
