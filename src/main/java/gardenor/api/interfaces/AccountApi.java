/*
 * Retrofit declarations for account management: paged listing through offset and max query
 * parameters, single and bulk deletion, update and creation. With the RxJava adapter, each request
 * runs when its Single or Completable is subscribed. A Completable reports only success or failure
 * and reads no body.
 */
package gardenor.api.interfaces;

import androidx.annotation.NonNull;

import io.reactivex.Completable;
import io.reactivex.Single;

import gardenor.api.model.data.Account;
import gardenor.api.model.data.AccountDeleteRequest;
import gardenor.api.model.data.AccountUpdateRequest;
import gardenor.api.model.data.Accounts;
import gardenor.api.model.data.AllAccountsResponse;
import gardenor.api.model.data.NewAccountRequest;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface AccountApi {
	@GET("/api/v3/manager/account/data")
	Single<AllAccountsResponse> getAllAccounts(@Query("offset") int offset, @Query("max") int max);

	/**
	 * Single deletion uses DELETE with the id in the path, while bulk deletion below POSTs a
	 * request body to a separate path.
	 */
	@DELETE("/api/v3/manager/account/{id}")
	Completable deleteAccount(@Path(value = "id") long id);

	/**
	 * The id in the path names the account, and the JSON body carries the changed fields. The
	 * updated Account comes back.
	 */
	@PUT(value = "/api/v3/manager/account/{id}")
	@Headers("Content-Type: application/json")
	Single<Account> updateAccount(@Path(value = "id") long id, @Body @NonNull AccountUpdateRequest data);

	@POST("/api/v3/manager/account/delete")
	Completable deleteAccounts(@Body AccountDeleteRequest data);

	@GET("/api/v3/manager/account/{company}")
	Single<Accounts> getCompanyAccounts(@Path(value = "company") @NonNull String company, @Query("offset") int offset, @Query("max") int max);

	@GET("/api/v3/manager/account/retrieve/{company}")
	Single<Accounts> retrieveCompanyAccounts(@Path(value = "company") @NonNull String company, @Query("offset") int offset, @Query("max") int max);

	/**
	 * Creation goes to a v4 path while the rest of this interface uses v3.
	 */
	@POST("/api/v4/manager/account")
	@Headers("Content-Type: application/json")
	Single<Account> createAccount(@Body NewAccountRequest data);
}
