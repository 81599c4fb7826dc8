/*
 * Wires the lock screen into Koin: one eagerly built LockScreenManager, and per session a
 * master-key-mode store feeding a MessageDecoderCache that also serves as the session's decoder
 * store.
 */
package gardenor.di.modules

import org.koin.core.qualifier.TypeQualifier
import org.koin.dsl.bind
import org.koin.dsl.module

import gardenor.di.Scopes
import gardenor.security.MessageDecoder
import gardenor.security.lockscreen.LockScreenManager
import gardenor.security.lockscreen.MessageDecoderCache
import gardenor.settings.MasterKeyModeStore
import gardenor.settings.UserSettings
import gardenor.utils.Provider
import gardenor.utils.Store

val lockscreenModule = module {
    single(createdAtStart = true) { LockScreenManager(get(), get()) }
    scope(Scopes.sessionQualifier) {
        scoped<Store<UserSettings.MasterKeyMode>>(TypeQualifier(UserSettings.MasterKeyMode::class)) {
            MasterKeyModeStore(get(), "lockscreen.mode", UserSettings.MasterKeyMode.ACTION)
        } bind Provider::class
        // Looks the mode up with the same type qualifier it was registered under; an unqualified
        // lookup would miss that binding.
        scoped { MessageDecoderCache(get<Provider<UserSettings.MasterKeyMode>>(TypeQualifier(UserSettings.MasterKeyMode::class))) }
        // Returns the scoped cache instance itself rather than building a second one.
        scoped<Store<MessageDecoder?>>(TypeQualifier(MessageDecoder::class)) { get<MessageDecoderCache>() } bind Provider::class
    }
}
