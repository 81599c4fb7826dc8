/*
 * Checks the app's own crypto without the UI. A cipher factory built from the current key store
 * encodes and decodes with the master password in both schemes, an older v2 key store is read
 * through CryptoManager, and PBKDF2 with HMAC-SHA1 is checked against the RFC 6070 vectors. A
 * wrong master password fails when the decoder is created, not when it decodes.
 */
package gardenor.security

import gardenor.AppTest
import gardenor.api.model.Schemes
import gardenor.api.model.UnsecureMessage
import gardenor.api.model.keystore.KeyStore
import gardenor.exception.InvalidPasswordException
import gardenor.security.v2.KeyStoreGeneratorV2
import gardenor.utils.Store
import gardenor.utils.toHex
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Test

/** The app's own crypto: key stores, ciphers and PBKDF2. */
class CryptoTest : AppTest() {

    @Test
    fun v3StoreRoundTripsBothCiphersAndRefusesAWrongPassword() {
        // The test user's store must be at level THIRD for the factory below.
        assertEquals("THIRD", keyStore.securityLevel)
        val factory = CipherFactoryProvider().createFactory(keyStore)
        for (scheme in listOf(Schemes.base64Scheme, Schemes.hexScheme)) { // RSA-OAEP-SHA256, legacy PKCS#1
            val secure = factory.createEncoder(scheme).encode(UnsecureMessage("Tulip-42-garden"))
            // The encoded form must not contain the plain text.
            assertFalse(secure.toString().contains("Tulip"))
            assertEquals("Tulip-42-garden", factory.createDecoder(MASTER_PASSWORD).decode(secure).toString())
        }
        // The wrong password throws at decoder creation.
        assertThrows(InvalidPasswordException::class.java) { factory.createDecoder("not the master password") }
    }

    @Test
    fun oldV2StoreIsReadAndEncryptsInHex() {
        // The v2 store is generated on the spot from the master password and a fixed second
        // argument, so no server is involved.
        val v2 = KeyStoreGeneratorV2().generate(MASTER_PASSWORD, "0123456789abcdef")
        // Returns v2 on every get and ignores set, so CryptoManager always reads this same store.
        val store = object : Store<KeyStore?> {
            override fun get() = v2
            override fun set(item: KeyStore?) {}
        }
        // base64Scheme is passed in, yet the result below comes out in hex for the v2 store.
        val crypto = CryptoManager(CipherFactoryProvider()::createFactory, store, unusedGetKeyStore(), Schemes.base64Scheme)
        val secure = crypto.encrypt("Tulip-42-garden")
        assertEquals(Schemes.hexScheme, secure.scheme)
        assertEquals("Tulip-42-garden", crypto.createDecoderAsync(MASTER_PASSWORD).blockingGet().decode(secure).toString())
        // The async decoder reports a wrong password as an error on the stream rather than as a
        // throw.
        crypto.createDecoderAsync("not the master password").test().assertError(InvalidPasswordException::class.java)
    }

    private fun unusedGetKeyStore() = object : gardenor.ui.register.usecase.GetKeyStoreUseCase {
        // Throws if called, so the test fails should CryptoManager ask this use case for a key
        // store.
        override fun getKeyStore() = throw UnsupportedOperationException()
    }

    @Test
    fun pbkdf2MatchesRfc6070() {
        val sha1 = PBKDF2.create(PBKDF2.Hmac.SHA1)
        // The length is given in bytes and passed in bits, so 20 bytes become 160.
        fun derive(p: String, s: String, c: Int, bytes: Int) = sha1.deriveKey(p.toCharArray(), s.toByteArray(), c, bytes * 8).toHex()
        assertEquals("0c0420aeb2698345cf5eac70bf2d83c965ad8ee6", derive("password", "salt", 1, 20))
        assertEquals("4b26e5f19ecd8cad1b1bff6b7839d8b12183b633", derive("password", "salt", 4096, 20))
        assertEquals("3d2eec4fe41c849b80c8d83662c0e44a8b291a964cf2f07038",
            derive("passwordPASSWORDpassword", "saltSALTsaltSALTsaltSALTsaltSALTsalt", 4096, 25))
        // NUL characters sit inside both password and salt, and the key is 16 bytes long.
        assertEquals("56fa6aa75548099dcc37d7f03425e0c3", derive("pass\u0000word", "sa\u0000lt", 4096, 16))
    }
}
