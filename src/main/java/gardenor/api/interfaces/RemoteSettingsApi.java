/*
 * Fetches remote settings with a fixed client_id header that identifies the caller as android, in
 * the same form as ConfigurationApi.
 */
package gardenor.api.interfaces;

import io.reactivex.Single;

import gardenor.api.model.settings.RemoteSettings;

import retrofit2.http.GET;
import retrofit2.http.Headers;

public interface RemoteSettingsApi {
	@GET("/api/v3/setting")
	@Headers("client_id: android")
	Single<RemoteSettings> get();
}
