/*
 * Key store calls: fetching the salt, fetching the store, posting a temporary key, and committing
 * it through the temp/replace path. createTempKey returns only success or failure, whereas
 * commitTempKey yields a CommitInternalKeyResponse. getSalt hands back the response body as a
 * String.
 */
package gardenor.api.interfaces;

import io.reactivex.Completable;
import io.reactivex.Single;

import gardenor.api.model.keystore.CommitInternalKeyRequest;
import gardenor.api.model.keystore.CommitInternalKeyResponse;
import gardenor.api.model.keystore.KeyStore;
import gardenor.api.model.keystore.NewInternalKeyRequest;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface KeyStoreApi {
	@GET("/api/v3/key/store/salt")
	Single<String> getSalt();

	@GET("/api/v3/key/store")
	Single<KeyStore> get();

	@POST("/api/v3/key/store/temp")
	@Headers("Content-Type: application/json")
	Completable createTempKey(@Body NewInternalKeyRequest email);

	/**
	 * The commit request goes to the replace path beneath the temporary-key path and returns a
	 * response describing the result.
	 */
	@POST("/api/v3/key/store/temp/replace")
	@Headers("Content-Type: application/json")
	Single<CommitInternalKeyResponse> commitTempKey(@Body CommitInternalKeyRequest commitRequest);
}
