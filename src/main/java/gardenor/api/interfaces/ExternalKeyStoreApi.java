/*
 * Uploads a temporary key for a user and fetches the stored key, both against v1 paths.
 */
package gardenor.api.interfaces;

import io.reactivex.Completable;
import io.reactivex.Single;

import gardenor.api.model.keystore.ExternalKey;
import gardenor.api.model.keystore.ExternalKeyRequest;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ExternalKeyStoreApi {
	/**
	 * userId is sent in the query string, while the key material goes in the JSON body.
	 */
	@POST("/api/v1/key/temp")
	Completable uploadTempKey(@Query("userId") long userId, @Body ExternalKeyRequest externalKeyRequest);

	@GET("/api/v1/key")
	Single<ExternalKey> get();
}
