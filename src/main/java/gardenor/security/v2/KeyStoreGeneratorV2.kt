package gardenor.security.v2

import java.math.BigInteger
import java.security.KeyPair
import java.security.interfaces.RSAPublicKey
import java.security.spec.RSAKeyGenParameterSpec
import gardenor.api.model.keystore.KeyStore
import gardenor.security.RSAKeyStoreGenerator

/**
 * A specific implementation of the [RSAKeyStoreGenerator] class for V2 algorithm.
 *
 * @param keySize the RSA keys size
 * @param publicExponent the RSA public exponent
 */
class KeyStoreGeneratorV2(
    keySize: Int = 2048,
    publicExponent: BigInteger = RSAKeyGenParameterSpec.F4
) : RSAKeyStoreGenerator(keySize, publicExponent) {

    override fun buildKeyStore(password: String, salt: String, pair: KeyPair): KeyStore {
        val publicEncoder = PublicKeyEncoderV2()
        val publicKey = publicEncoder.encodeModulus(pair.public as RSAPublicKey)
        val privateEncoder = PrivateKeyEncoderV2(salt.toByteArray())
        val privateKey = privateEncoder.encode(password, pair)
        return KeyStore(
            privateKey,
            publicKey,
            salt,
            "SECOND"
        )
    }
}
