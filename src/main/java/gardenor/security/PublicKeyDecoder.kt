package gardenor.security

import java.security.interfaces.RSAPublicKey

/**
 * Decodes the string into public key
 */
interface PublicKeyDecoder {
    /**
     * GardenorCipherFactory calls this with the keystore's pub string.
     */
    fun decodePublicKey(keyData: String): RSAPublicKey
}
