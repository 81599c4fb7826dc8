/*
 * Looks up application info by package name and app name, both sent as query parameters, and
 * Retrofit leaves a null argument out of the URL.
 */
package gardenor.api.interfaces;

import io.reactivex.Single;

import gardenor.api.model.android.AppInfo;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface AndroidApi {
	@GET("/api/v3/android/application")
	Single<AppInfo> getAppInfo(@Query("packageName") String packageName, @Query("appName") String appName);
}
