/*
 * Builds an RSA-OAEP Cipher that forwards every Cipher call to an encryptor for public keys or to
 * a decryptor for private keys. The constructors that take only an MGF1 spec expand it to a full
 * OAEPParameterSpec first.
 */
package gardenor.security.v3

import java.security.interfaces.RSAPrivateKey
import java.security.interfaces.RSAPublicKey
import java.security.spec.MGF1ParameterSpec
import javax.crypto.spec.OAEPParameterSpec
import javax.crypto.spec.PSource
import gardenor.exception.GardenorSecurityException
import gardenor.security.Cipher

class RSAOAEPCipher private constructor(private val delegate: Cipher) : Cipher by delegate {

    constructor (key: RSAPublicKey, spec: MGF1ParameterSpec) : this(key, spec.toOAEPParameterSpec())

    constructor (key: RSAPrivateKey, spec: MGF1ParameterSpec) : this(key, spec.toOAEPParameterSpec())

    constructor (key: RSAPrivateKey, spec: OAEPParameterSpec) : this(RSAOAEPDecryptor(key, spec))

    constructor (key: RSAPublicKey, spec: OAEPParameterSpec) : this(RSAOAEPEncryptor(key, spec))
}

/**
 * Gives the OAEP hash's output size in bytes; for example, SHA-256 gives 32. Any other digest name
 * throws GardenorSecurityException.
 */
internal val OAEPParameterSpec.digestLength: Int
    get() = when (digestAlgorithm) {
        "SHA-1" -> 20
        "SHA-224" -> 28
        "SHA-256" -> 32
        "SHA-384" -> 48
        "SHA-512" -> 64
        else -> throw GardenorSecurityException("unsupported digestAlgorithm: ${this}")
    }

/**
 * Uses the MGF1 digest as the OAEP hash as well, with an empty label.
 */
internal fun MGF1ParameterSpec.toOAEPParameterSpec() =
    OAEPParameterSpec(digestAlgorithm, "MGF1", this, PSource.PSpecified.DEFAULT)
