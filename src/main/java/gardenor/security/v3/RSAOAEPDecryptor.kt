/*
 * Builds an RSA OAEP decrypting cipher from a private key and works out the ciphertext block
 * length it accepts, then passes both to SimpleCipher. Any failure while building either value is
 * rethrown as GardenorSecurityException.
 */
package gardenor.security.v3

import java.security.GeneralSecurityException
import java.security.interfaces.RSAPrivateKey

import javax.crypto.Cipher
import javax.crypto.spec.OAEPParameterSpec

import gardenor.exception.GardenorSecurityException
import gardenor.security.SimpleCipher
import gardenor.security.decryptCipher
import gardenor.security.derivePublicKey
import gardenor.security.encryptCipher

internal class RSAOAEPDecryptor(cipher: Cipher, inputSize: Int) : SimpleCipher(cipher, inputSize) {

    constructor(key: RSAPrivateKey, spec: OAEPParameterSpec) : this(cipherOf(key, spec), inputSizeOf(key, spec))

    companion object {

        private fun cipherOf(key: RSAPrivateKey, spec: OAEPParameterSpec) = try {
            key.decryptCipher("RSA/ECB/OAEPPadding", spec)
        } catch (e: GeneralSecurityException) {
            throw GardenorSecurityException(e)
        }

        private fun inputSizeOf(key: RSAPrivateKey, spec: OAEPParameterSpec) = try {
            // A whole-byte modulus gives the block length directly, e.g. a 2048-bit modulus gives
            // 256 bytes.
            if (key.modulus.bitLength() % 8 == 0) {
                key.modulus.bitLength() / 8
            } else {
                // Otherwise it derives the public key and takes, as the block length, the output
                // size that an encrypting cipher with the same spec reports for one byte of input.
                val publicKey = key.derivePublicKey()
                publicKey.encryptCipher("RSA/ECB/OAEPPadding", spec).getOutputSize(1)
            }
        } catch (e: Exception) {
            throw GardenorSecurityException(e)
        }
    }
}
