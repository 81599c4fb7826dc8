/*
 * Parses a PBES2 key-derivation identifier. The init requires the first element to equal pbkdf2
 * and wraps the second, a parameter sequence, in Params. Params reads the salt, iteration count,
 * optional key length and HMAC choice lazily. A malformed field therefore fails with a cast or
 * range error only when that property is first read.
 */
package gardenor.security.v3

import gardenor.security.PBKDF2.Hmac
import org.bouncycastle.asn1.ASN1Integer
import org.bouncycastle.asn1.ASN1ObjectIdentifier
import org.bouncycastle.asn1.ASN1OctetString
import org.bouncycastle.asn1.ASN1Sequence
import gardenor.utils.asn1.get

internal class PBES2Kdf(sequence: ASN1Sequence) {

    class Params(sequence: ASN1Sequence) {
        val salt: ByteArray by lazy { (sequence[0] as ASN1OctetString).octets }
        val iterations: Int by lazy { (sequence[1] as ASN1Integer).intValueExact() }
        /**
         * The key length is read only when a third element exists and is an integer. For example,
         * a sequence of salt, iterations and a PRF sequence gives null.
         */
        val keyLength: Int? by lazy { if (sequence.size() > 2 && sequence[2] is ASN1Integer) (sequence[2] as ASN1Integer).intValueExact() else null }
        // The PRF is optional and defaults to HMAC-SHA1 when absent
        val digestAlgorithm: Hmac by lazy {
            // The PRF is looked for only in the last element, so it is found whether or not a key
            // length comes before it.
            if (sequence.last() is ASN1Sequence) {
                (sequence.last() as ASN1Sequence).let { digestAlgorithm ->
                    when (val oid = digestAlgorithm[0] as ASN1ObjectIdentifier) {
                        hmacSha1 -> Hmac.SHA1
                        hmacSha224 -> Hmac.SHA224
                        hmacSha256 -> Hmac.SHA256
                        hmacSha384 -> Hmac.SHA384
                        hmacSha512 -> Hmac.SHA512
                        else -> throw IllegalArgumentException("unsupported digestAlgorithm: $oid")
                    }
                }
            } else Hmac.SHA1
        }
    }

    val params: Params

    init {
        val oid = sequence[0] as ASN1ObjectIdentifier
        require(oid == pbkdf2) { "unsupported oid: $oid" }
        params = Params(sequence[1] as ASN1Sequence)
    }
}
