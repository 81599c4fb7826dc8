package gardenor.di.modules

import org.koin.core.qualifier.TypeQualifier
import org.koin.dsl.bind
import org.koin.dsl.module
import gardenor.api.model.Schemes
import gardenor.api.model.UnsecureMessage
import gardenor.api.model.keystore.KeyStore
import gardenor.di.Scopes
import gardenor.security.CipherFactoryProvider
import gardenor.security.CryptoManager
import gardenor.security.KeyStoreStore
import gardenor.security.MessageEncoder
import gardenor.settings.UserSettings
import gardenor.utils.GsonSettingsStore
import gardenor.utils.Provider
import gardenor.utils.Store

val cryptoModule = module {
    single { CipherFactoryProvider() }

    scope(Scopes.sessionQualifier) {
        // The session's key store, kept in its preferences; a change resets the fingerprint key.
        scoped<Store<KeyStore?>>(TypeQualifier(KeyStore::class)) {
            KeyStoreStore(GsonSettingsStore(get<UserSettings>(), "store.keystore", KeyStore::class.java, get()), get())
        } bind Provider::class

        // New messages use RSA-OAEP in base64 (CryptoManager keeps hex for FIRST/SECOND stores).
        scoped {
            CryptoManager(get<CipherFactoryProvider>()::createFactory, get(TypeQualifier(KeyStore::class)), get(), Schemes.base64Scheme)
        }

        // Encrypts with the key store current at each call.
        factory<MessageEncoder> {
            val cryptoManager = get<CryptoManager>()
            object : MessageEncoder {
                override fun encode(message: UnsecureMessage) = cryptoManager.encryptMessage(message)
            }
        }
    }
}
