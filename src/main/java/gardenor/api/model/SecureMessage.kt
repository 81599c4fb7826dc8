/*
 * Holds an encoded secure payload together with the Scheme that says how to read it. The text is
 * kept as received and decoded into bytes only on first access, while the bytes constructor
 * encodes up front. A Scheme combines a lowercased MIME type, an encoding and lowercased parameter
 * keys, and its toString writes the mime+encoding; key=value form that the Parser reads back.
 */
package gardenor.api.model

import androidx.annotation.VisibleForTesting
import java.io.Serializable
import java.util.Locale
import java.util.Objects
import gardenor.exception.InvalidEncryptionSchemeException
import gardenor.exception.UnsupportedEncryptionSchemeException
import gardenor.utils.decodeBase64
import gardenor.utils.hexToBytes
import gardenor.utils.toBase64
import gardenor.utils.toHex

class SecureMessage(
    private val value: String,
    val scheme: Scheme
) : Message() {

    /**
     * Decoding waits until first access, so a message with malformed text is built without error
     * and fails here; an IllegalArgumentException from decoding is rethrown as
     * InvalidEncryptionSchemeException.
     */
    val bytes: ByteArray by lazy {
        try {
            scheme.encoding.decode(value)
        } catch (e: IllegalArgumentException) {
            throw InvalidEncryptionSchemeException("unable to decode: ${e.message}", e)
        }
    }

    /**
     * Encodes eagerly, so an UNKNOWN encoding throws UnsupportedEncryptionSchemeException here
     * rather than on access.
     */
    constructor(bytes: ByteArray, scheme: Scheme) : this(scheme.encoding.encode(bytes), scheme)

    override fun toString() = value

    /**
     * Compares the encoded text and the scheme, not the decoded bytes, so the same bytes in hex
     * and in base64 give unequal messages.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SecureMessage) return false
        return value == other.value && scheme == other.scheme
    }

    override fun hashCode(): Int {
        return value.hashCode() * 31 + scheme.hashCode()
    }

    class Scheme private constructor(
        val mime: String,
        val encoding: Encoding,
        private val parameters: Map<String, String>
    ) : Serializable {
        /**
         * Lowercases the MIME type and the parameter keys and trims the keys, keeping values as
         * given; for a repeated key the last pair wins.
         */
        constructor(mime: String, encoding: Encoding, vararg parameters: Pair<String, String>) :
            this(mime.toLowerCase(Locale.US), encoding,
                parameters
                    .map { (k, v) -> k.toLowerCase(Locale.US).trim() to v }
                    .toMap()
            )

        fun getParameter(name: String) = parameters[name.toLowerCase(Locale.US)]

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Scheme) return false
            return mime == other.mime &&
                    encoding == other.encoding &&
                    parameters == other.parameters
        }

        override fun hashCode(): Int = Objects.hash(mime, encoding, parameters)

        override fun toString() = buildString {
            append(mime)
            // Hex is written with no suffix because the parser reads a missing suffix as hex.
            when (encoding) {
                Encoding.BASE64   -> append("+base64")
                Encoding.HEX      -> Unit
                Encoding.UNKNOWN  -> Unit
            }
            parameters.iterator().forEach { (k, v) -> append("; $k=$v") }
        }

        enum class Encoding {
            HEX {
                override fun decode(string: String) = string.hexToBytes()
                override fun encode(bytes: ByteArray) = bytes.toHex()
            },
            BASE64 {
                override fun decode(string: String) = string.decodeBase64()
                override fun encode(bytes: ByteArray) = bytes.toBase64()
            },
            UNKNOWN {
                override fun decode(string: String) = throw UnsupportedEncryptionSchemeException("unknown encoding")
                override fun encode(bytes: ByteArray) = throw UnsupportedEncryptionSchemeException("unknown encoding")
            };
            abstract fun decode(string: String): ByteArray
            abstract fun encode(bytes: ByteArray): String
        }

        @VisibleForTesting
        class Parser {
            // Parses "mime[+encoding][; key=value]..."
            @Throws(InvalidEncryptionSchemeException::class)
            fun parse(s: String): Scheme {
                val parts = s.split(';')
                // Example: "application/vnd.gardenor.data.secure+base64; c=rsa-oaep-sha256" gives
                // mime "application/vnd.gardenor.data.secure" and suffix "+base64"; input starting
                // with + or shorter than two characters throws.
                val (mime, encoding) = ((mimeRegex.find(parts[0].toLowerCase(Locale.US))?.destructured)
                    ?: throw InvalidEncryptionSchemeException("invalid format: $s"))
                return Scheme(
                    mime.toLowerCase(Locale.US),
                    when (encoding.toLowerCase(Locale.US)) {
                        "", "+hex" -> Encoding.HEX
                        "+base64"  -> Encoding.BASE64
                        else       -> Encoding.UNKNOWN
                    },
                    hashMapOf<String, String>().apply {
                        // Parts that don't match parameterRegex, such as a key starting with a
                        // digit or an empty value, are skipped; a later duplicate key overwrites
                        // an earlier one.
                        parts.drop(1).forEach parts@{
                            val (key, value) = (parameterRegex.find(it)?.destructured
                                ?: return@parts)
                            if (key.isBlank()) return@parts
                            put(key.toLowerCase(Locale.US).trim(), value)
                        }
                    }
                )
            }
        }

        companion object {
            /**
             * The lazy mime group ends at the first + whose remainder is only [a-z0-9_-];
             * otherwise the suffix is empty, so "a+b.c" stays mime "a+b.c" with hex.
             */
            private val mimeRegex = """^([^+].+?)([+][a-z0-9_-]+$|$)""".toRegex()
            private val parameterRegex = """^[\s]*([a-zA-Z_]+[a-zA-Z0-9_]*)=(.+)""".toRegex()
            private val parser = Parser()

            @JvmStatic
            @Throws(InvalidEncryptionSchemeException::class)
            fun parse(s: String) = parser.parse(s)
        }
    }

}
