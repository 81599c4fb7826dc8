/*
 * Reads a PBES2 encryption-scheme sequence holding an algorithm OID followed by an IV. Only the
 * OID is read at construction; each other property is lazy and throws IllegalArgumentException
 * unless the OID is AES-256-CBC, so an unsupported scheme fails on first use rather than when
 * built.
 */
package gardenor.security.v3

import java.security.spec.AlgorithmParameterSpec
import javax.crypto.spec.IvParameterSpec
import org.bouncycastle.asn1.ASN1ObjectIdentifier
import org.bouncycastle.asn1.ASN1OctetString
import org.bouncycastle.asn1.ASN1Sequence
import gardenor.utils.asn1.get

internal class PBES2Enc(sequence: ASN1Sequence) {

    val encryptionOid: ASN1ObjectIdentifier = sequence[ENCRYPTION_OID_OFFSET] as ASN1ObjectIdentifier
    /**
     * A lazy initializer that throws is not cached, so each later access rechecks the OID and
     * throws again.
     */
    val encryptionAlgorithm: String by lazy {
        if (encryptionOid != getAes256Cbc()) {
            throw IllegalArgumentException("unsupported oid: $encryptionOid")
        }
        ("AES/CBC/PKCS5Padding")
    }
    val keyLength: Int by lazy {
        if (encryptionOid != getAes256Cbc()) {
            throw IllegalArgumentException("unsupported oid: $encryptionOid")
        }
        KEY_LENGTH
    }
    val algorithmParameters: AlgorithmParameterSpec by lazy {
        if (encryptionOid != getAes256Cbc()) {
            throw IllegalArgumentException("unsupported oid: $encryptionOid")
        }
        IvParameterSpec((sequence[ALGORITHM_PARAMETER_OFFSET] as ASN1OctetString).getOctets())
    }

    private companion object {
        private const val ENCRYPTION_OID_OFFSET = 0
        private const val ALGORITHM_PARAMETER_OFFSET = 1
        /**
         * 256 bits, the AES-256 key size.
         */
        private const val KEY_LENGTH = 256
    }
}
