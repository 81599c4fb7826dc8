/*
 * Fetches remote settings by handing the cache, the constant key Unit, the caller's cache policy
 * and a lambda that calls the API to getWithPolicy.
 */
package gardenor.data

import io.reactivex.Single
import gardenor.api.interfaces.RemoteSettingsApi
import gardenor.api.model.settings.RemoteSettings

internal class NetworkRemoteSettingsRepository(
    private val remoteSettingsApi: RemoteSettingsApi,
    private val cache: Cache<Any, RemoteSettings>
) : RemoteSettingsRepository {

    override fun fetchRemoteSettings(cachePolicy: CachePolicy): Single<RemoteSettings> =
        getWithPolicy(cache, Unit, cachePolicy) { remoteSettingsApi.get() }
}
