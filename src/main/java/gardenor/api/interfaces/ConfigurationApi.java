/*
 * Fetches the client configuration with a fixed client_id header that identifies the caller as
 * android.
 */
package gardenor.api.interfaces;

import io.reactivex.Single;

import gardenor.api.model.configuration.Configuration;

import retrofit2.http.GET;
import retrofit2.http.Headers;

public interface ConfigurationApi {
	@GET("/api/v3/config")
	@Headers("client_id: android")
	Single<Configuration> get();
}
