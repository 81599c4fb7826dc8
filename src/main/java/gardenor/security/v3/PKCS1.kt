package gardenor.security.v3

import java.security.interfaces.RSAPublicKey
import org.bouncycastle.asn1.ASN1Sequence
import gardenor.utils.asn1.buildAsn1Sequence

fun toPKCS1(publicKey: RSAPublicKey): ASN1Sequence {
    // Modulus must come before the public exponent, matching the PKCS#1 RSAPublicKey order.
    val rsaPublicKey = buildAsn1Sequence {
        addInteger(publicKey.modulus)
        addInteger(publicKey.publicExponent)
    }
    // Algorithm identifier with NULL parameters, followed by the encoded key as a bit string
    return buildAsn1Sequence {
        addSequence(rsaEncryption) { addNull(null) }
        addBitString(rsaPublicKey.encoded, 0)
    }
}
