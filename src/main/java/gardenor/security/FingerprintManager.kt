/*
 * Links a master password to the device fingerprint reader. enroll generates an AES-CBC key in the
 * Android KeyStore that requires user authentication, hands the cipher and the password bytes to a
 * FingerprintCipher, and stores the IV plus ciphertext as Base64 in user settings. authenticate
 * splits that value again to recover the password. Results arrive through Callback, and the caller
 * drives the returned FingerprintScanner. The KeyStore entry named keyName and the cached
 * ciphertext are shared state, and reset clears both.
 */
package gardenor.security

import android.annotation.SuppressLint
import android.app.KeyguardManager
import android.content.Context
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import androidx.annotation.RequiresApi
import androidx.core.hardware.fingerprint.FingerprintManagerCompat
import java.security.GeneralSecurityException
import java.security.InvalidKeyException
import java.security.KeyStore
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.IvParameterSpec
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty
import gardenor.settings.UserSettings
import gardenor.settings.stringDelegate
import gardenor.utils.decodeBase64
import gardenor.utils.toBase64

/**
 * @param keyName The Android KeyStore entry ID.
 */
class FingerprintManager(context: Context, private val keyName: String, private val settings: UserSettings) {

    interface Callback {
        fun onError(exception: FingerprintException)
        fun onSuccess(masterPassword: String)
    }

    /**
     * Opened lazily with a null load parameter, so the Android KeyStore is first touched when a
     * key is read or deleted.
     */
    private val keyStore: KeyStore by lazy {
        KeyStore.getInstance("AndroidKeyStore").apply {
            load(null)
        }
    }
    private val fingerprintCompat: FingerprintManagerCompat = FingerprintManagerCompat.from(context)
    private val keyguardManager: KeyguardManager = context.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager

    /**
     * Non-throwing form that returns false at the first failing check, with lint suppressed for
     * the API 23 requirement of checkAvailability.
     */
    @get:SuppressLint("NewApi")
    val isReady get() = checkAvailability(false)

    /**
     * Both parts are needed: the cached ciphertext in settings and the KeyStore key able to
     * decrypt it.
     */
    val isEnrolled get() = encryptedMasterPassword != null && keyStore.getKey(keyName, null) != null

    fun reset() {
        encryptedMasterPassword = null
        keyStore.deleteEntry(keyName)
    }

    @SuppressLint("NewApi")
    fun enroll(password: String, callback: Callback): FingerprintScanner {
        checkAvailability()

        reset() // discards any previously enrolled key and cached master password

        val key = createKey(keyName)
        val cipher = initCipher(Cipher.ENCRYPT_MODE, key)

        // No IV was passed in, so the provider chose one; it is read back because decryption needs
        // the same 16 bytes.
        val iv = cipher.parameters.getParameterSpec(IvParameterSpec::class.java).iv

        return FingerprintCipher(fingerprintCompat, cipher, password.toByteArray()) { result ->
            if (result.isSuccess) {
                val encrypted = result.getOrThrow()
                // The layout is IV then ciphertext, which authenticate splits at byte 16.
                encryptedMasterPassword = (iv + encrypted).toBase64()
                callback.onSuccess(password)
            }
            result.exceptionOrNull()?.let { callback.onError(if (it is FingerprintException) it else FingerprintException(false, it)) }
        }
    }

    @SuppressLint("NewApi")
    fun authenticate(callback: Callback): FingerprintScanner = checkAvailability().let {
        try {
            // A missing cache means nothing was enrolled; this IllegalStateException is not caught
            // below and reaches the caller.
            val encrypted = encryptedMasterPassword?.decodeBase64() ?: throw IllegalStateException("master password not linked")

            // The first 16 bytes are the CBC IV, and the ciphertext starts at offset 16, which is
            // passed to FingerprintCipher.
            val iv = IvParameterSpec(ByteArray(16) { encrypted[it] })
            val cipher = createCipher(Cipher.DECRYPT_MODE, iv) ?: throw IllegalStateException("master password not linked")

            FingerprintCipher(fingerprintCompat, cipher, encrypted, 16) { result ->
                result.getOrNull()?.let { callback.onSuccess(String(it)) }
                result.exceptionOrNull()?.let {
                    when (it) {
                        is GeneralSecurityException -> {
                            // A decryption failure drops only the cached ciphertext, and the key
                            // stays until reset or the next enroll.
                            encryptedMasterPassword = null
                            callback.onError(FingerprintInvalidatedException(it))
                        }
                        is FingerprintException -> callback.onError(it)
                        else -> callback.onError(FingerprintException(false, it))
                    }
                }
            }
        } catch (e: InvalidKeyException) {
            // Android KeyStore signals a key invalidated by newly enrolled fingerprints with an
            // InvalidKeyException subclass at cipher init; everything is cleared and the error is
            // reported on start.
            reset()
            InvalidatedFingerprintScanner(callback)
        }
    }

    @RequiresApi(23)
    private fun checkAvailability(throwing: Boolean = true) = when {
        // Checks run in this order and the first failure decides the message, so a device without
        // hardware never reaches the keyguard check.
        !fingerprintCompat.isHardwareDetected -> { if (throwing) throw IllegalStateException("fingerprint hardware not found"); false }
        !fingerprintCompat.hasEnrolledFingerprints() -> { if (throwing) throw IllegalStateException("no fingerprint(s) enrolled"); false }
        !keyguardManager.isDeviceSecure -> { if (throwing) throw IllegalStateException("device not secure: pin, pattern or password required"); false }
        else -> true
    }

    @RequiresApi(23)
    private fun createCipher(mode: Int, iv: IvParameterSpec): Cipher? = keyStore.getKey(keyName, null)?.let { initCipher(mode, it as SecretKey, iv) }

    /**
     * User authentication is required for each use, so a cipher built on this key works only after
     * the user authenticates.
     */
    @RequiresApi(23)
    private fun createKey(name: String): SecretKey = KeyGenParameterSpec.Builder(name, KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)
            .setBlockModes("CBC")
            .setUserAuthenticationRequired(true)
            .setEncryptionPaddings("PKCS7Padding")
            .build().let { params -> KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore").apply { init(params) }.generateKey() }

    @RequiresApi(23)
    private fun initCipher(mode: Int, key: SecretKey, iv: IvParameterSpec? = null): Cipher = Cipher.getInstance("AES/CBC/PKCS7Padding").apply { if (iv == null) init(mode, key) else init(mode, key, iv) }

    // stored by enum name, unknown names fall back to UNDEFINED
    var userApproval: Approval by object : ReadWriteProperty<Any, Approval> {
        override fun getValue(thisRef: Any, property: KProperty<*>): Approval {
            val name = settings.get("fingerprint.user.approval", Approval.UNDEFINED.name)
            return try {
                Approval.valueOf(name)
            } catch (e: IllegalArgumentException) {
                Approval.UNDEFINED
            }
        }

        override fun setValue(thisRef: Any, property: KProperty<*>, value: Approval) {
            settings.putString("fingerprint.user.approval", value.name)
        }
    }
    /**
     * Base64 of IV plus ciphertext, or null when nothing is enrolled or after a decryption
     * failure.
     */
    private var encryptedMasterPassword by stringDelegate(settings, "fingerprint.masterpassword.cache")

    enum class Approval {
        GRANTED, DENIED, UNDEFINED
    }
}
