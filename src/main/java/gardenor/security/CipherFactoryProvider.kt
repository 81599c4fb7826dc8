/*
 * Picks decoder versions from a keystore's security level and wraps them, with the keystore, in a
 * cipher factory. An unknown level gets a factory that carries that level instead.
 */
package gardenor.security

import gardenor.api.model.keystore.KeyStore
import gardenor.security.v2.PrivateKeyDecoderV2
import gardenor.security.v2.PublicKeyDecoderV2
import gardenor.security.v3.PrivateKeyDecoderV3
import gardenor.security.v3.PublicKeyDecoderV3

class CipherFactoryProvider {
    fun createFactory(store: KeyStore): CipherFactory {
        // pick the decoders depending on the security level
        val securityLevel = store.securityLevel

        // FIRST and SECOND need a salt, and a null salt makes requireNotNull throw
        // IllegalArgumentException.
        val decoders = when (securityLevel) {
            "THIRD" -> Pair(PublicKeyDecoderV3(), PrivateKeyDecoderV3())

            "FIRST",
            "SECOND" -> Pair(
                PublicKeyDecoderV2(),
                PrivateKeyDecoderV2(requireNotNull(store.salt).toByteArray())
            )

            else -> null
        }

        return decoders?.let { GardenorCipherFactory(store, it.first, it.second) }
            ?: UnsupportedCipherFactory(securityLevel)
    }
}
