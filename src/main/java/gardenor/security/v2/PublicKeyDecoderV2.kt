package gardenor.security.v2

import java.math.BigInteger
import java.security.KeyFactory
import java.security.interfaces.RSAPublicKey
import java.security.spec.RSAKeyGenParameterSpec
import java.security.spec.RSAPublicKeySpec
import gardenor.exception.GardenorSecurityException
import gardenor.security.PublicKeyDecoder
import gardenor.utils.removeChar

/**
 * The public key decoder for the V2 algorithm.
 *
 * This version of RSA public keys only contains a modulus to identify a public key,
 * so the [RSAPublicKeySpec] requires the well-known exponent 65537.
 */
internal class PublicKeyDecoderV2 : PublicKeyDecoder {

    override fun decodePublicKey(modulusHex: String): RSAPublicKey =
        try {
            val spec = RSAPublicKeySpec(
                BigInteger(modulusHex.removeChar('\n'), 16),
                RSAKeyGenParameterSpec.F4
            )
            KeyFactory.getInstance("RSA")
                .generatePublic(spec) as RSAPublicKey
        } catch (e: Exception) {
            throw GardenorSecurityException(e)
        }
}
