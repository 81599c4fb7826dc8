/*
 * Imports accounts in bulk with one JSON POST of ImportAccountsRequest, and no response body is
 * read beyond success or failure.
 */
package gardenor.api.interfaces;

import io.reactivex.Completable;

import gardenor.api.model.data.ImportAccountsRequest;

import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface ImportApi {
	@POST("/api/v3/import")
	@Headers("Content-Type: application/json")
	Completable importAccounts(@Body ImportAccountsRequest data);
}
