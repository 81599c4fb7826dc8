/*
 * Registers a SessionManager singleton and a session scope holding one Session and three qualified
 * stores. The User and AuthToken stores persist Gson-serialized values in UserSettings under fixed
 * keys, while the authenticator's store only reads and writes the token field of the scope's
 * Session. Each store is also bound to Provider, and TypeQualifier keeps the two AuthToken stores
 * apart.
 */
package gardenor.di.modules

import org.koin.core.qualifier.TypeQualifier
import org.koin.dsl.bind
import org.koin.dsl.module
import gardenor.api.Session
import gardenor.api.SessionManager
import gardenor.api.model.auth.AuthToken
import gardenor.api.model.user.User
import gardenor.api.utils.GardenorAuthenticator
import gardenor.di.Scopes
import gardenor.settings.UserSettings
import gardenor.utils.GsonSettingsStore
import gardenor.utils.Provider
import gardenor.utils.Store

val sessionModule = module {
    single { SessionManager(get(), get()) }

    scope(Scopes.sessionQualifier){
        // The Session receives its own scope, so it can resolve the stores declared below.
        scoped { Session(this) }

        scoped<Store<User?>>(TypeQualifier(User::class)) { GsonSettingsStore(get<UserSettings>(), "store.user", User::class.java, get()) } bind Provider::class

        scoped<Store<AuthToken?>>(TypeQualifier(AuthToken::class)) { GsonSettingsStore(get<UserSettings>(), "store.token", AuthToken::class.java, get()) } bind Provider::class

        // Token store for the authenticator, backed by the current session
        scoped<Store<AuthToken?>>(TypeQualifier(GardenorAuthenticator::class)) {
            // Resolved once per scope instance, so both get and set act on that same Session.
            val session = get<Session>()
            object : Store<AuthToken?> {
                override fun set(value: AuthToken?) {
                    session.token = value
                }

                override fun get(): AuthToken? {
                    return session.token
                }

            }
        } bind Provider::class
    }
}
