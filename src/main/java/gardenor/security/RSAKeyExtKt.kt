package gardenor.security

import java.math.BigInteger
import java.security.AlgorithmParameters
import java.security.GeneralSecurityException
import java.security.KeyFactory
import java.security.interfaces.RSAPrivateKey
import java.security.interfaces.RSAPublicKey
import java.security.spec.AlgorithmParameterSpec
import java.security.spec.RSAKeyGenParameterSpec
import java.security.spec.RSAPublicKeySpec
import javax.crypto.Cipher

import gardenor.exception.GardenorSecurityException

/**
 * Instantiates a new cipher instance.
 */
private fun getCipherInstance(transformation: String, provider: String?): Cipher {
    // A null provider uses the default provider lookup. A named provider that is not installed
    // throws NoSuchProviderException, which is not wrapped.
    return provider?.let { Cipher.getInstance(transformation, it) } ?: Cipher.getInstance(transformation)
}

/**
 * Returns a new instance of [Cipher] initialized to encryption mode with [key],
 * [transformation] and [provider].
 */
@Throws(GardenorSecurityException::class)
fun RSAPublicKey.encryptCipher(transformation: String, provider: String?): Cipher {
    // Delegates with a null spec, so the provider's default parameters apply.
    return encryptCipher(transformation, null as AlgorithmParameterSpec?, provider)
}

/**
 * Returns a new instance of [Cipher] initialized to encryption mode with [key],
 * [transformation], [spec], and [provider].
 */
@Throws(GardenorSecurityException::class)
fun RSAPublicKey.encryptCipher(
    transformation: String,
    spec: AlgorithmParameterSpec? = null,
    provider: String? = null
): Cipher {
    return getCipherInstance(transformation, provider).apply {
        try {
            // Only init failures, such as an unusable key or spec, are wrapped. NoSuchAlgorithm
            // and NoSuchPadding errors from getCipherInstance happen outside this try and
            // propagate as they are.
            init(Cipher.ENCRYPT_MODE, this@encryptCipher, spec)
        } catch (e: GeneralSecurityException) {
            throw GardenorSecurityException(e)
        }
    }
}

/**
 * Returns a new instance of [Cipher] initialized to decryption mode with [key], [transformation],
 * and [provider].
 */
@Throws(GardenorSecurityException::class)
fun RSAPrivateKey.decryptCipher(transformation: String, provider: String?): Cipher {
    // The cast selects the AlgorithmParameters overload. A bare null would match both
    // three-argument overloads.
    return decryptCipher(transformation, null as AlgorithmParameters?, provider)
}

/**
 * Returns a new instance of [Cipher] initialized to decryption mode with [key], [transformation],
 * [params], and [provider].
 */
@Throws(GardenorSecurityException::class)
fun RSAPrivateKey.decryptCipher(transformation: String, params: AlgorithmParameters?, provider: String?): Cipher {
    return getCipherInstance(transformation, provider).apply {
        try {
            // Wraps init failures only. Lookup errors from getCipherInstance propagate unwrapped.
            init(Cipher.DECRYPT_MODE, this@decryptCipher, params)
        } catch (e: GeneralSecurityException) {
            throw GardenorSecurityException(e)
        }
    }
}

/**
 * Returns a new instance of [Cipher] initialized to decryption mode with [key],
 * [transformation], [spec], and [provider].
 */
fun RSAPrivateKey.decryptCipher(
    transformation: String,
    spec: AlgorithmParameterSpec? = null,
    provider: String? = null
): Cipher {
    return getCipherInstance(transformation, provider).apply {
        try {
            init(Cipher.DECRYPT_MODE, this@decryptCipher, spec)
        } catch (e: GeneralSecurityException) {
            throw GardenorSecurityException(e)
        }
    }
}

/**
 * Returns a public key derived from this private key and a public exponent.
 */
fun RSAPrivateKey.derivePublicKey(publicExponent: BigInteger = RSAKeyGenParameterSpec.F4): RSAPublicKey {
    // Only the modulus comes from the private key. The exponent must match the one the pair was
    // generated with, otherwise the returned key does not pair with this private key. The default
    // is F4 (65537).
    return KeyFactory.getInstance("RSA").generatePublic(
        RSAPublicKeySpec(
            modulus,
            publicExponent
        )
    ) as RSAPublicKey
}
