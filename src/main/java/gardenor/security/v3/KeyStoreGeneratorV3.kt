/*
 * Builds a version-three RSA key store from a generated key pair: the public key and the
 * password-protected private key are encoded separately, then packaged together with the salt.
 */
package gardenor.security.v3

import java.math.BigInteger
import java.security.KeyPair
import java.security.interfaces.RSAPublicKey
import java.security.spec.RSAKeyGenParameterSpec
import gardenor.api.model.keystore.KeyStore
import gardenor.security.RSAKeyStoreGenerator
import gardenor.utils.toBase64

internal class KeyStoreGeneratorV3(
        keyLength: Int = 2048,
        publicExponent: BigInteger = RSAKeyGenParameterSpec.F4) :
        RSAKeyStoreGenerator(keyLength, publicExponent) {

    override fun buildKeyStore(password: String, salt: String, pair: KeyPair): KeyStore {

        val encodedPublicKey = PublicKeyEncoderV3().encode(pair.public as RSAPublicKey)
        // The salt's UTF-8 bytes feed the private-key encoder with 250,000 iterations.
        val encodedPrivate = PrivateKeyEncoderV3(salt.toByteArray(), 250_000).encode(password, pair)

        // The stored secret is the Base64 of those same salt bytes.
        val encodedSecret = salt.toByteArray().toBase64()
        return KeyStore(encodedPrivate, encodedPublicKey, encodedSecret, "THIRD")

    }
}
