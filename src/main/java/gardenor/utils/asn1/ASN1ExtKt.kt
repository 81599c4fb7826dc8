/*
 * Operator shorthands over Bouncy Castle ASN.1 types: index access into a sequence, OID branching,
 * and += appending to an encodable vector.
 */
package gardenor.utils.asn1

import org.bouncycastle.asn1.ASN1Encodable
import org.bouncycastle.asn1.ASN1EncodableVector
import org.bouncycastle.asn1.ASN1ObjectIdentifier
import org.bouncycastle.asn1.ASN1Sequence

operator fun ASN1Sequence.get(index: Int) = getObjectAt(index)

fun ASN1ObjectIdentifier.child(branchId: String) = branch(branchId)

operator fun ASN1EncodableVector.plusAssign(element: ASN1Encodable) {
    add(element)
}
