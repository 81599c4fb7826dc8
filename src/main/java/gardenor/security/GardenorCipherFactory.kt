/*
 * Produces message encoders and decoders backed by the RSA keys in a key store. A decoder decodes
 * a new private key from the caller's key data, with the store's priv string as the passphrase. An
 * encoder first requires the scheme's exact secure mime type. It then picks a cipher by the
 * scheme's "c" parameter and pairs that cipher with the scheme. The public key is decoded lazily
 * from store.pub and shared by every encoder.
 */
package gardenor.security

import java.security.interfaces.RSAPrivateKey
import java.security.interfaces.RSAPublicKey
import java.security.spec.MGF1ParameterSpec
import gardenor.api.model.SecureMessage
import gardenor.api.model.keystore.KeyStore
import gardenor.exception.UnsupportedEncryptionSchemeException
import gardenor.security.v2.LegacyCipher
import gardenor.security.v3.RSAOAEPCipher

/**
 * Builds Cipher instances based on [KeyStore].
 *
 * @param store the [KeyStore] used to build public key
 * @param publicKeyDecoder the [PublicKeyDecoder] decode public key
 */
class GardenorCipherFactory(
    private val store: KeyStore,
    private val publicKeyDecoder: PublicKeyDecoder,
    private val privateKeyDecoder: PrivateKeyDecoder
) : CipherFactory {

    /**
     * Lazily decodes the public key from the keystore.
     */
    private val publicKey: RSAPublicKey by lazy {
        // This runs only when the first encoder with a known cipher is built. After it succeeds,
        // later encoders reuse the same key.
        publicKeyDecoder.decodePublicKey(store.pub)
    }

    private fun loadPrivateKey(keyData: String): RSAPrivateKey {
        // Nothing is cached, so every decoder decodes its key again.
        return privateKeyDecoder.decodePrivateKey(keyData, store.priv)
    }

    /**
     * {@inheritDoc}
     */
    override fun createDecoder(keyData: String): MessageDecoder {
        return SimpleMessageDecoder(loadPrivateKey(keyData))
    }

    /**
     *  {@inheritDoc}
     */

    override fun createEncoder(scheme: SecureMessage.Scheme): MessageEncoder {
        if (scheme.mime != "application/vnd.gardenor.data.secure") {
            throw UnsupportedEncryptionSchemeException("unknown mime: " + scheme.mime)
        }

        return SimpleMessageEncoder(
            when (cipherOf(scheme)) {
                // A scheme with no "c" parameter falls back to the PKCS#1 legacy cipher, the same
                // as an explicit "rsa-pkcs1".
                null, "rsa-pkcs1" -> LegacyCipher(publicKey)
                "rsa-oaep-sha256" -> RSAOAEPCipher(publicKey, MGF1ParameterSpec.SHA256)
                else -> throw UnsupportedEncryptionSchemeException("unknown cipher: ${cipherOf(scheme)}")
            }, scheme
        )
    }
}
