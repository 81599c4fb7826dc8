/*
 * Writes bytes as PEM text: a BEGIN line with the label, the Base64 body split into lines of
 * lineLength characters, and an END line with no trailing newline.
 */
package gardenor.security.v3

import java.io.StringWriter
import java.io.Writer
import gardenor.utils.toBase64

internal class PemEncoder(private val label: String, private val lineLength: Int = 64) {

    fun write(bytes: ByteArray, writer: Writer) {
        with(writer) {
            appendln("-----BEGIN $label-----")
            // For example, 100 Base64 characters become one line of 64 and one of 36.
            bytes.toBase64().chunked(lineLength).forEach {
                appendln(it)
            }
            append("-----END $label-----")
        }
    }

    fun encode(bytes: ByteArray): String {
        StringWriter().use { writer ->
            write(bytes, writer)
            return writer.toString()
        }
    }
}
