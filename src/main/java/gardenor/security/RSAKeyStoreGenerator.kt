package gardenor.security

import java.io.IOException
import java.math.BigInteger
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.NoSuchAlgorithmException
import java.security.spec.RSAKeyGenParameterSpec
import javax.crypto.BadPaddingException
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException

import gardenor.api.model.keystore.KeyStore

/**
 * An abstract [KeyStoreGenerator] with RSA key builders.
 *
 * @property keySize a modulus size to be used to generate the key pair
 * @property publicExponent a public exponent of RSA keys
 */
abstract class RSAKeyStoreGenerator(keySize: Int, publicExponent: BigInteger) : KeyStoreGenerator {

    /**
     * Initialised once in the constructor, so an unsupported key size or exponent fails there.
     * Every generate call reuses this generator and receives a fresh pair.
     */
    private val keyPairGenerator = KeyPairGenerator.getInstance("RSA").apply {
        initialize(RSAKeyGenParameterSpec(keySize, publicExponent))
    }

    /**
     * Generates a new [KeyStore] with the specified [password] and [alias].
     */
    open fun generate(password: String, alias: String): KeyStore = buildKeyStore(password, alias, keyPairGenerator.generateKeyPair())

    /**
     * Builds a new [KeyStore] with the specified [password], [alias] and [keyPair].
     */
    @Throws(
        IOException::class,
        InvalidAlgorithmParameterException::class,
        InvalidKeyException::class,
        NoSuchAlgorithmException::class,
        BadPaddingException::class,
        IllegalBlockSizeException::class,
        NoSuchPaddingException::class
    )
    /**
     * Receives a new key pair from generate on each call. Subclasses decide how password and alias
     * protect it inside the KeyStore.
     */
    abstract fun buildKeyStore(password: String, alias: String, keyPair: KeyPair): KeyStore
}
