/*
 * Loads the configuration. It returns the stored copy unless the load is forced or nothing is
 * stored, and otherwise fetches it from the API. get reads only the store and throws until a load
 * has saved a value.
 */
package gardenor.data

import androidx.annotation.CheckResult
import io.reactivex.Maybe
import io.reactivex.Single
import gardenor.api.interfaces.ConfigurationApi
import gardenor.api.model.configuration.Configuration
import gardenor.utils.Provider
import gardenor.utils.Store

internal class RemoteConfigurationRepository(
  private val configurationApi: ConfigurationApi,
  private val store: Store<Configuration>
): Provider<Configuration> {

  @CheckResult
  fun loadConfiguration(force: Boolean): Single<Configuration> {
    val getFromCache = Maybe.create<Configuration> { emitter ->
      if (force) {
        emitter.onComplete()
      } else {
        store.get()?.let {
          emitter.onSuccess(it)
        } ?: emitter.onComplete()
      }
    }
    // The store is written only on success, so a failed request keeps the earlier value.
    val getFromNetwork = configurationApi.get().doOnSuccess(store::set)
    return getFromCache.switchIfEmpty(getFromNetwork)
  }

  override fun get(): Configuration = store.get() ?: error("not initialized")
}
