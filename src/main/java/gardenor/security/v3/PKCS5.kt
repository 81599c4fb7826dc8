/*
 * Reads an encryption identifier whose OID must be pbes2, and passes its parameter sequence to
 * PBES2, which then serves every createCipher call.
 */
package gardenor.security.v3

import javax.crypto.Cipher
import org.bouncycastle.asn1.ASN1ObjectIdentifier
import org.bouncycastle.asn1.ASN1Sequence
import gardenor.utils.asn1.get

class PKCS5(sequence: ASN1Sequence) {
    interface Kdf {
        fun createCipher(password: String): Cipher
    }

    private val oid: ASN1ObjectIdentifier
    private val kdf: Kdf

    init {
        val identifier = sequence[0] as ASN1ObjectIdentifier
        require(identifier.on(pkcs5)) { "invalid oid: $identifier" }
        oid = identifier
        // An OID under pkcs5 other than pbes2 passes the first check but fails here.
        require(oid == pbes2) { "unsupported version: $this" }
        kdf = PBES2(sequence[1] as ASN1Sequence)
    }

    fun createCipher(password: String) = kdf.createCipher(password)
}
