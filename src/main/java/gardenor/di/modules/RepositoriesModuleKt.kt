/*
 * Builds a Koin module that binds each repository type to an implementation inside the session
 * scope, resolving the API interfaces it needs from the container with get. No repository is
 * created when the module loads; each binding runs the first time its type is requested within a
 * session scope instance, and the result is reused for the rest of that scope. The API bindings
 * must be declared elsewhere in the container, or resolution fails at that first request.
 */
package gardenor.di.modules

import org.koin.core.module.Module
import org.koin.dsl.module
import gardenor.api.interfaces.AccountApi
import gardenor.api.interfaces.AliasApi
import gardenor.api.interfaces.AndroidApi
import gardenor.api.interfaces.ClassificationApi
import gardenor.api.interfaces.CmdbApi
import gardenor.api.interfaces.CompanyApi
import gardenor.api.interfaces.DashboardApi
import gardenor.api.interfaces.DataApi
import gardenor.api.interfaces.GettingStartedApi
import gardenor.api.interfaces.RemoteSettingsApi
import gardenor.data.AccountRepository
import gardenor.data.AliasRepository
import gardenor.data.AndroidRepository
import gardenor.data.CmdbRepository
import gardenor.data.CompanyRepository
import gardenor.data.DashboardRepository
import gardenor.data.DataRepository
import gardenor.data.GettingStartedRepository
import gardenor.data.MemoryCache
import gardenor.data.NetworkAccountRepository
import gardenor.data.NetworkAliasRepository
import gardenor.data.NetworkAndroidRepository
import gardenor.data.NetworkCmdbRepository
import gardenor.data.NetworkCompanyRepository
import gardenor.data.NetworkDashboardRepository
import gardenor.data.NetworkDataRepository
import gardenor.data.NetworkRemoteSettingsRepository
import gardenor.data.RemoteSettingsRepository
import gardenor.di.Scopes

// Repositories live in the session scope, each backed by its network API and an in-memory cache.
private val repositoryModule: Module = module(createdAtStart = false, override = false) {
    // Because these bindings are scoped, closing a session scope releases these repositories and
    // their caches, so a new session starts with fresh instances and empty caches.
    scope(Scopes.sessionQualifier) {
        scoped<AccountRepository> {
            // Each binding builds its own MemoryCache, so no two repositories share cached
            // entries.
            NetworkAccountRepository(get<AccountApi>(), MemoryCache())
        }

        scoped<AliasRepository> {
            NetworkAliasRepository(get<AliasApi>(), MemoryCache())
        }

        scoped<DataRepository> {
            NetworkDataRepository(get<DataApi>(), MemoryCache())
        }

        scoped<DashboardRepository> {
            // Dashboard is the only repository here that takes two APIs, resolved in constructor
            // argument order.
            NetworkDashboardRepository(get<DashboardApi>(), get<ClassificationApi>(), MemoryCache())
        }

        scoped<CmdbRepository> {
            NetworkCmdbRepository(get<CmdbApi>(), MemoryCache())
        }

        scoped<CompanyRepository> {
            NetworkCompanyRepository(get<CompanyApi>(), MemoryCache())
        }

        scoped<AndroidRepository> {
            NetworkAndroidRepository(get<AndroidApi>(), MemoryCache())
        }

        scoped<RemoteSettingsRepository> {
            NetworkRemoteSettingsRepository(get<RemoteSettingsApi>(), MemoryCache())
        }

        scoped<GettingStartedRepository> {
            // Unlike the other bindings, this one keys on the concrete class itself and passes no
            // MemoryCache.
            GettingStartedRepository(get<GettingStartedApi>())
        }
    }
}

/**
 * The private top-level module is initialised once, so every call returns the same Module
 * instance.
 */
fun getRepositoryModule(): Module = repositoryModule
