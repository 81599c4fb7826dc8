/*
 * Contract for fetching remote settings, with the cache policy chosen on each call.
 */
package gardenor.data

import io.reactivex.Single
import gardenor.api.model.settings.RemoteSettings

interface RemoteSettingsRepository {
    fun fetchRemoteSettings(cachePolicy: CachePolicy): Single<RemoteSettings>
}
