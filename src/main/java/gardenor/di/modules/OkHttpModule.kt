/*
 * Builds OkHttp clients for Koin injection: a factory builder carrying the header and
 * server-override interceptors is the base for both an app-wide anonymous client with its own disk
 * cache and a per-session client. Inside a session scope, the authenticator, header injector,
 * cache and client are each created once per scope instance, and the client adds authentication
 * and the authorization network interceptor.
 */
package gardenor.di.modules

import android.content.Context
import java.io.File
import okhttp3.Cache
import okhttp3.OkHttpClient
import org.koin.core.qualifier.TypeQualifier
import org.koin.dsl.module
import gardenor.api.GardenorHeadersInjector
import gardenor.api.ServerOverrideInterceptor
import gardenor.api.utils.AuthorizationHeaderInjector
import gardenor.api.utils.GardenorAuthenticator
import gardenor.di.Names
import gardenor.di.Scopes

val okHttpModule = module {

    // Factory means every get returns a new builder, so cache and authenticator settings added by
    // one client never reach another.
    factory {
        OkHttpClient.Builder().apply {
            addInterceptor(GardenorHeadersInjector(get()))
            addInterceptor(ServerOverrideInterceptor())
        }
    }

    single(Names.anonymousQualifier) {
        get<OkHttpClient.Builder>().apply {
            cache(createCache(get(), "okhttp_default"))
        }.build()
    }

    scope(Scopes.sessionQualifier) {
        scoped { GardenorAuthenticator(get(), get(TypeQualifier(GardenorAuthenticator::class))) }
        scoped {
            AuthorizationHeaderInjector(
                get(TypeQualifier(GardenorAuthenticator::class))
            )
        }
        // One cache directory per scope instance
        scoped { createCache(get(), "okhttp_${id.hashCode()}") }
        scoped {
            get<OkHttpClient.Builder>().apply {
                cache(get())
                authenticator(get<GardenorAuthenticator>())
                addNetworkInterceptor(get<AuthorizationHeaderInjector>())
            }.build()
        }
    }
}

/**
 * The default size is 1024 * 1024 bytes, 1 MiB; the directory is created first if it is missing.
 */
private fun createCache(context: Context, name: String, maxSize: Long = 1024 * 1024): Cache {
    val dir = File(context.cacheDir, name).apply { if (!this.exists()) this.mkdirs() }
    return Cache(dir, maxSize)
}
