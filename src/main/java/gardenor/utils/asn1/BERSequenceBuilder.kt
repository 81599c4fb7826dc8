/*
 * Builds BER sequences with nested BER builders; octet and bit strings still use DER classes.
 */
package gardenor.utils.asn1

import org.bouncycastle.asn1.ASN1Sequence
import org.bouncycastle.asn1.BERSequence

class BERSequenceBuilder : DERSequenceBuilder() {
    override fun build(): ASN1Sequence = BERSequence(elements)

    override fun newBuilder(): ASN1SequenceBuilder = BERSequenceBuilder()
}
