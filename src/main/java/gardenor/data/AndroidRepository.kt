/*
 * Declares a lookup of app info by package and app name.
 */
package gardenor.data

import io.reactivex.Single
import gardenor.api.model.android.AppInfo

interface AndroidRepository {
    fun get(packageName: String, appName: String): Single<AppInfo>
}
