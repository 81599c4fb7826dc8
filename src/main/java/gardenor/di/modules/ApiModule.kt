/*
 * Registers the app's API clients with Koin, each produced by ApiBuilder.build from a base URL and
 * an interface class. Authentication and password-breach lookups are app-wide singletons built on
 * the OkHttpClient qualified anonymousQualifier. Every other API lives in the session scope and is
 * built by one shared ApiBuilder that has an ApiEventProcessor attached, which is itself fed by
 * the EventBus. Session definitions resolve only from a scope opened with Scopes.sessionQualifier,
 * and each is created on first request within that scope. KeyStoreHelper ties the scoped pieces
 * together by receiving a function that builds an ExternalKeyStoreApi for any URL.
 */
package gardenor.di.modules

import java.net.URL

import okhttp3.OkHttpClient

import org.koin.core.parameter.parametersOf
import org.koin.dsl.bind
import org.koin.dsl.module

import gardenor.api.ApiBuilder
import gardenor.api.ApiEventProcessor
import gardenor.api.ApiEventProcessorImpl
import gardenor.api.HaveIBeenPwned
import gardenor.api.interfaces.AccountApi
import gardenor.api.interfaces.AliasApi
import gardenor.api.interfaces.AndroidApi
import gardenor.api.interfaces.AuthApi
import gardenor.api.interfaces.ClassificationApi
import gardenor.api.interfaces.CmdbApi
import gardenor.api.interfaces.CompanyApi
import gardenor.api.interfaces.ConfigurationApi
import gardenor.api.interfaces.DashboardApi
import gardenor.api.interfaces.DataApi
import gardenor.api.interfaces.ExternalKeyStoreApi
import gardenor.api.interfaces.GettingStartedApi
import gardenor.api.interfaces.ImportApi
import gardenor.api.interfaces.KeyStoreApi
import gardenor.api.interfaces.RemoteSettingsApi
import gardenor.api.interfaces.UserApi
import gardenor.api.utils.AuthApiHelper
import gardenor.api.utils.KeyStoreHelper
import gardenor.bus.EventBus
import gardenor.data.RemoteConfigurationRepository
import gardenor.di.Names
import gardenor.di.Scopes

val apiModule = module {
    // Built as a singleton outside the session scope, so it lives for the whole app. It uses the
    // client qualified anonymousQualifier and has no event processor attached.
    single<AuthApi> {
        ApiBuilder(get<OkHttpClient>(Names.anonymousQualifier))
            .build("https://auth.service.example", AuthApi::class.java)
    }

    // Only the Password interface is built against the password host; the HaveIBeenPwned wrapper
    // around it is the singleton other code resolves.
    single { HaveIBeenPwned(
        ApiBuilder(get<OkHttpClient>(Names.anonymousQualifier))
            .build("https://api.pwnedpasswords.com", HaveIBeenPwned.Password::class.java)
    ) }

    // Its constructor argument is resolved by type from the Koin definitions at first request.
    single { AuthApiHelper(get()) }

    // Session-bound APIs share the event-aware ApiBuilder below
    scope(Scopes.sessionQualifier) {
        // Each scoped block yields one instance per open session scope, so a new session gets
        // fresh API objects built with that session's ApiBuilder.
        scoped {
            get<ApiBuilder>()
                .build("https://api.service.example",
                    AccountApi::class.java)
        }

        scoped {
            get<ApiBuilder>()
                .build("https://api.service.example", AliasApi::class.java)
        }

        scoped {
            get<ApiBuilder>()
                .build("https://api.service.example", DataApi::class.java)
        }

        scoped {
            get<ApiBuilder>()
                .build("https://api.service.example", AndroidApi::class.java)
        }

        scoped {
            get<ApiBuilder>()
                .build("https://api.service.example", CompanyApi::class.java)
        }

        // CMDB and classification calls go to their own hosts, while the remaining fixed-host
        // session APIs share the main api host.
        scoped {
            get<ApiBuilder>()
                .build("https://cmdb.service.example",
                    CmdbApi::class.java)
        }

        scoped {
            get<ApiBuilder>()
                .build("https://cls-api.service.example",
                    ClassificationApi::class.java)
        }

        scoped {
            get<ApiBuilder>()
                .build("https://api.service.example", DashboardApi::class.java)
        }

        scoped {
            get<ApiBuilder>()
                .build("https://api.service.example", RemoteSettingsApi::class.java)
        }

        scoped {
            get<ApiBuilder>()
                .build(
                    "https://api.service.example",
                    ConfigurationApi::class.java
                )
        }

        scoped {
            get<ApiBuilder>()
                .build(
                    "https://api.service.example",
                    KeyStoreApi::class.java
                )
        }

        // The base URL is not fixed here, so callers must pass a URL as the first definition
        // parameter, as KeyStoreHelper's lambda does with parametersOf.
        scoped { (url: URL) ->
            get<ApiBuilder>().build(
                url.toString(),
                ExternalKeyStoreApi::class.java
            )
        }

        scoped {
            get<ApiBuilder>()
                .build(
                    "https://api.service.example",
                    UserApi::class.java
                )
        }

        scoped {
            get<ApiBuilder>()
                .build(
                    "https://api.service.example",
                    GettingStartedApi::class.java
                )
        }

        scoped {
            get<ApiBuilder>()
                .build(
                    "https://api.service.example",
                    ImportApi::class.java
                )
        }

        // bind exposes this same instance under ApiEventProcessor, the type the ApiBuilder below
        // asks for.
        scoped { ApiEventProcessorImpl(get<EventBus>()) }.bind(ApiEventProcessor::class)

        scoped {
            // The client here is resolved without a qualifier, unlike the anonymous one used by
            // the singletons above.
            ApiBuilder(get()).with(get<ApiEventProcessor>())
        }

        // The lambda resolves ExternalKeyStoreApi only when KeyStoreHelper calls it, passing the
        // URL through parametersOf into the parameterized definition above.
        scoped { KeyStoreHelper(get(), get<RemoteConfigurationRepository>(), { url: URL -> get<ExternalKeyStoreApi>(parameters = { parametersOf(url) }) }) }
    }
}
