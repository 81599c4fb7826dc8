/*
 * Fetches the current user's info and records acceptance of the terms with a PUT that takes no
 * arguments and so sends no content.
 */
package gardenor.api.interfaces;

import io.reactivex.Completable;
import io.reactivex.Single;

import gardenor.api.model.user.User;

import retrofit2.http.GET;
import retrofit2.http.PUT;

public interface UserApi {
	@GET("/api/v3/user/info")
	Single<User> getUser();

	@PUT("/api/v3/user/terms")
	Completable acceptTerms();
}
