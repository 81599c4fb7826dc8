/*
 * Forwards process to a wrapped Cipher; a public key gives an EncryptCipher wrapper and a private
 * key a DecryptCipher wrapper, chosen by constructor overload.
 */
package gardenor.security.v2

import java.security.interfaces.RSAPrivateKey
import java.security.interfaces.RSAPublicKey
import gardenor.security.Cipher

/**
 * A [Cipher] which delegates to another cipher.
 */
internal class LegacyCipher(private val cipher: Cipher) : Cipher {

    constructor(publicKey: RSAPublicKey) : this(EncryptCipher(publicKey))

    constructor(privateKey: RSAPrivateKey) : this(DecryptCipher(privateKey))

    override fun process(data: ByteArray): ByteArray = cipher.process(data)
}
