/*
 * Declares the Koin dependency bindings for the app. App-wide singletons are built from the
 * default shared preferences, Gson, and security and UI helpers. A session scope holds objects
 * keyed by the scope id: user settings, the remote configuration store, getting-started state and
 * the fingerprint manager. createAppModules gathers this module with the Android context module
 * and the other modules into one list.
 */
package gardenor.di.modules

import android.app.Application
import android.content.Context
import android.content.res.Resources
import android.preference.PreferenceManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.koin.dsl.module
import org.koin.dsl.onClose
import gardenor.api.model.configuration.Configuration
import gardenor.data.RemoteConfigurationRepository
import gardenor.di.Scopes
import gardenor.di.createAndroidModule
import gardenor.security.ClipboardSecureManager
import gardenor.security.FingerprintManager
import gardenor.settings.AndroidSettings
import gardenor.settings.GlobalSettings
import gardenor.settings.UserSettings
import gardenor.ui.ApplicationShortcutsManager
import gardenor.ui.ModularizationManager
import gardenor.ui.getting_started.GettingStartedStateManager
import gardenor.ui.import_.ImportAccountsActivity
import gardenor.ui.register.LegacyMasterPasswordValidator
import gardenor.ui.register.MasterPasswordValidator
import gardenor.utils.GsonSettingsStore

private val appModule = module {
    single<GlobalSettings> {
        // App-wide settings live in the default shared preferences, while each session below gets
        // its own preferences file.
        val preferences = PreferenceManager.getDefaultSharedPreferences(get())
        val androidSettings = AndroidSettings(preferences)
        GlobalSettings(androidSettings)
    }

    single<Resources>{ get<Context>().resources }

    single<Gson>{ Gson() }

    single<ClipboardSecureManager> {
        ClipboardSecureManager(get())
    }

    single<MasterPasswordValidator> {
        LegacyMasterPasswordValidator(get(), get())
    }

    // createdAtStart makes Koin build this instance eagerly when the modules load rather than on
    // first injection.
    single(createdAtStart = true) {
        ApplicationShortcutsManager(get(), get())
    }

    single(createdAtStart = true) {
        ImportAccountsActivity.Enabler(get<Application>(), get())
    }

    scope(Scopes.sessionQualifier) {
        scoped {
            GettingStartedStateManager(get(), get<UserSettings>())
        }
        scoped<UserSettings> {
            // The scope id names the preferences file, and mode 0 is private mode, so each
            // session's user settings are stored separately.
            UserSettings(AndroidSettings(get<Context>().getSharedPreferences(id, 0)))
        }
        scoped<RemoteConfigurationRepository> {
            RemoteConfigurationRepository(
                get(),
                GsonSettingsStore<Configuration>(get<UserSettings>(), "store.config", TypeToken.get(Configuration::class.java).type, get())
            )
        }
        scoped {
            ModularizationManager(get())
        } onClose {
            // Runs when the Session scope closes and stops following the session; Koin passes null
            // when no instance was created.
            it?.dispose()
        }
        // FingerprintManager also receives the session scope id.
        scoped { FingerprintManager(get(), id, get()) }
    }
}

fun createAppModules(
    application: Application
) = listOf(
    createAndroidModule(application),
    appModule,
    apiModule,
    vpnModule,
    getRepositoryModule(),
    sessionModule,
    okHttpModule,
    accessibilityModule,
    cryptoModule,
    analyticsModule,
    usecasesModule,
    lockscreenModule,
    eventBusModule
)
