/*
 * Sends an email described by EmailRequest as a JSON POST, and the Completable reports only
 * success or failure.
 */
package gardenor.api.interfaces;

import io.reactivex.Completable;

import gardenor.api.model.data.EmailRequest;

import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface GettingStartedApi {
	@POST("/api/v3/email/send")
	@Headers("Content-Type: application/json")
	Completable sendEmail(@Body EmailRequest email);
}
