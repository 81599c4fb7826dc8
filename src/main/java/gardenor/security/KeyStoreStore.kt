package gardenor.security

import gardenor.api.model.keystore.KeyStore
import gardenor.utils.Store

/**
 * Monitors changes to the [KeyStore] to reset related fingerprint credentials (if any).
 */
internal class KeyStoreStore(
        private val store: Store<KeyStore?>,
        private val fingerprintManager: FingerprintManager
): Store<KeyStore?> {

    override fun set(value: KeyStore?) {
        // The old value is read before writing so the comparison sees the previous keystore.
        val oldValue = get()

        store.set(value)

        // Any change, including to or from null, clears the enrolled fingerprint key and the
        // cached password.
        if (value != oldValue) {
            fingerprintManager.reset()
        }
    }

    override fun get() = store.get()
}
