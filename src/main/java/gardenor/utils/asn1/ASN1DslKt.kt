package gardenor.utils.asn1

import org.bouncycastle.asn1.ASN1Sequence

/**
 * @param encoding "BER" or "DER", default is "DER"
 * @param fn: Function1<ASN1SequenceBuilder, Unit>
 * @return ASN1Sequence
 */
fun buildAsn1Sequence(
    encoding: String = "DER",
    fn: ASN1SequenceBuilder.() -> Unit,
): ASN1Sequence = when (encoding) {
    "BER" -> BERSequenceBuilder()
    "DER" -> DERSequenceBuilder()
    else -> throw IllegalArgumentException("unsupported encoding: $encoding")
}.also {
    // fn fills the builder before build. Other encoding strings throw before fn runs.
    fn(it)
}.build()
