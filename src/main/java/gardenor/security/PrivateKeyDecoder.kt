package gardenor.security

import java.security.interfaces.RSAPrivateKey

import gardenor.exception.GardenorSecurityException

/**
 * Decodes the string into private key
 */
interface PrivateKeyDecoder {
    /**
     * Declared so Java callers must handle GardenorSecurityException.
     */
    @Throws(GardenorSecurityException::class)
    fun decodePrivateKey(keyData: String, passphrase: String): RSAPrivateKey
}
