/*
 * Default builder: wraps the collected elements in a DER sequence, creates DER builders for
 * nesting, and emits DER strings.
 */
package gardenor.utils.asn1

import org.bouncycastle.asn1.ASN1Sequence
import org.bouncycastle.asn1.DERBitString
import org.bouncycastle.asn1.DEROctetString
import org.bouncycastle.asn1.DERSequence

open class DERSequenceBuilder : ASN1SequenceBuilder() {
    override fun build(): ASN1Sequence = DERSequence(elements)

    override fun newBuilder(): ASN1SequenceBuilder = DERSequenceBuilder()

    override fun ByteArray.addOctetString() {
        DEROctetString(this).addElement()
    }

    /**
     * padBits is the count of unused trailing bits in the last byte of bytes.
     */
    override fun addBitString(bytes: ByteArray, padBits: Int) {
        DERBitString(bytes, padBits).addElement()
    }
}
