/*
 * Loads app info for a package name through the cache, which calls the API only when its loader
 * runs, and returns the loaded entry's value.
 */
package gardenor.data

import io.reactivex.Single
import gardenor.api.interfaces.AndroidApi
import gardenor.api.model.android.AppInfo

internal class NetworkAndroidRepository(private val api: AndroidApi, private val cache: Cache<String, AppInfo>) : AndroidRepository {
    override fun get(packageName: String, appName: String): Single<AppInfo> {
        return cache.load(packageName) { api.getAppInfo(packageName, appName) }.map { it.value }
    }
}
