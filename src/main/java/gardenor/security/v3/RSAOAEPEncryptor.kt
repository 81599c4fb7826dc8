/*
 * Builds an RSA OAEP encrypting cipher from a public key and hands it to SimpleCipher with the
 * largest plaintext size one block can carry.
 */
package gardenor.security.v3

import java.security.interfaces.RSAPublicKey

import javax.crypto.Cipher
import javax.crypto.spec.OAEPParameterSpec

import gardenor.exception.GardenorSecurityException
import gardenor.security.SimpleCipher
import gardenor.security.encryptCipher

internal class RSAOAEPEncryptor private constructor(cipher: Cipher, spec: OAEPParameterSpec) :
    SimpleCipher(cipher, cipher.getOutputSize(1) - 2 - spec.digestLength * 2) {

    constructor(key: RSAPublicKey, spec: OAEPParameterSpec) : this(cipherOf(key, spec), spec)

    companion object {

        private fun cipherOf(key: RSAPublicKey, spec: OAEPParameterSpec) = try {
            key.encryptCipher("RSA/ECB/OAEPPadding", spec)
        } catch (e: Exception) {
            throw GardenorSecurityException(e)
        }
    }
}
