/*
 * Takes DER bytes holding an algorithm sequence and encrypted octets, so that getEncoded returns
 * the decrypted bytes rather than the ones passed in.
 */
package gardenor.security.v3

import java.security.spec.PKCS8EncodedKeySpec
import org.bouncycastle.asn1.ASN1InputStream
import org.bouncycastle.asn1.ASN1OctetString
import org.bouncycastle.asn1.ASN1Sequence
import gardenor.utils.asn1.get

class PKCS8EncryptedKeySpec(
    private val password: String,
    keyData: ByteArray
) : PKCS8EncodedKeySpec(keyData) {

    override fun getEncoded(): ByteArray = decrypted

    // Decrypts the encrypted key data with the password on first access
    private val decrypted: ByteArray by lazy {
        val encoded = super.getEncoded()
        val sequence = ASN1InputStream(encoded).readObject() as ASN1Sequence
        // The first element picks the cipher through PKCS5, and the second is the ciphertext
        // handed to doFinal.
        val (pkcs5, encryptedData) = (sequence[0] as ASN1Sequence).let {
            PKCS5(it) to sequence[1] as ASN1OctetString
        }
        pkcs5.createCipher(password).doFinal(encryptedData.octets)
    }
}
