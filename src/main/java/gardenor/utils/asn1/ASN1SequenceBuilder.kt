/*
 * Base of a DSL that collects ASN.1 elements in call order and turns them into a sequence with
 * build. Every add helper ends at addElement, which appends to the elements vector. Subclasses
 * choose the sequence type, the nested builder and the string encodings.
 */
package gardenor.utils.asn1

import java.math.BigInteger
import org.bouncycastle.asn1.ASN1Encodable
import org.bouncycastle.asn1.ASN1EncodableVector
import org.bouncycastle.asn1.ASN1Integer
import org.bouncycastle.asn1.ASN1ObjectIdentifier
import org.bouncycastle.asn1.ASN1Sequence
import org.bouncycastle.asn1.DERNull

@Asn1DslMarker
abstract class ASN1SequenceBuilder {

    protected val elements = ASN1EncodableVector()

    abstract fun build(): ASN1Sequence

    val Int.bigInteger
        get(): BigInteger = BigInteger.valueOf(toLong())

    fun integer(value: BigInteger) { ASN1Integer(value).addElement() }

    protected abstract fun newBuilder(): ASN1SequenceBuilder

    /**
     * The nested builder comes from newBuilder, so it keeps this builder's encoding. The
     * identifier goes in first, then fn's elements, and the result is appended as one element.
     */
    fun addSequence(identifier: ASN1ObjectIdentifier? = null, fn: ASN1SequenceBuilder.() -> Unit) =
        newBuilder().also { nextBuilder ->
            identifier?.let { with(nextBuilder) { it.addElement() } }
            fn(nextBuilder)
        }.build().addElement()

    fun ASN1Encodable.addElement() { elements += this }

    fun Null(value: Unit?) { DERNull.INSTANCE.addElement() }

    fun addNull(value: Unit? = null) { Null(null) }

    fun addNullElement(value: Unit?) { addNull(null) }

    abstract fun ByteArray.addOctetString()
    abstract fun addBitString(bytes: ByteArray, padBits: Int)

    fun addBytes(bytes: ByteArray) {bytes.Bytes()}

    fun ByteArray.Bytes() {addOctetString()}

    /**
     * addInteger and addBigInteger both delegate to integer.
     */
    fun addInteger(value: BigInteger) {integer(value)}

    fun BigInteger.addBigInteger() {addInteger(this)}
}
