/*
 * Retrofit declarations for email aliases: paged listing grouped by company, fetching one alias,
 * bulk deletion, alias and sender status updates, editing, looking up aliases bound to accounts,
 * and creation. Each call runs when subscribed, and Completable results signal only success or
 * failure.
 */
package gardenor.api.interfaces;

import androidx.annotation.NonNull;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.List;

import gardenor.api.model.data.AliasDeleteRequest;
import gardenor.api.model.data.AliasLinkedRequest;
import gardenor.api.model.data.AliasStatusUpdateRequest;
import gardenor.api.model.data.AliasUpdateRequest;
import gardenor.api.model.data.BigAlias;
import gardenor.api.model.data.CompanyAliases;
import gardenor.api.model.data.LinkedAlias;
import gardenor.api.model.data.NewAlias;
import gardenor.api.model.data.NewAliasRequest;
import gardenor.api.model.data.SenderUpdateRequest;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface AliasApi {
	@GET("/api/v3/mobile/manager/email/user/data")
	Single<List<CompanyAliases>> getCompanyAliases(@Query("offset") int offset, @Query("max") int max);

	@GET("/api/v3/mobile/manager/email/user/data/{id}")
	Single<BigAlias> getAlias(@Path(value = "id") long id);

	/**
	 * Bulk deletion is a POST with a body listing what to delete, not an HTTP DELETE.
	 */
	@POST("/api/v3/email/delete")
	Completable deleteAliases(@Body AliasDeleteRequest data);

	@Headers("Content-Type: application/json")
	@PUT("/api/v3/email/alias/status")
	Completable updateAliasStatus(@Body AliasStatusUpdateRequest data);

	@Headers("Content-Type: application/json")
	@PUT("/api/v3/email/sender/status")
	Completable updateSenderStatus(@Body SenderUpdateRequest data);

	/**
	 * Editing goes to a v4 widget path with the alias id in the URL, unlike the v3 paths used
	 * elsewhere here.
	 */
	@Headers("Content-Type: application/json")
	@PUT(value = "/api/v4/widget/email/{id}")
	Completable updateAlias(@Path(value = "id") long id, @Body AliasUpdateRequest body);

	/**
	 * The lookup is a POST so that its criteria travel in the AliasLinkedRequest body rather than
	 * in query parameters.
	 */
	@POST(value = "/api/v3/mobile/manager/email/account/bound")
	Single<List<LinkedAlias>> getLinkedAliases(@Body AliasLinkedRequest data);

	@Headers("Content-Type: application/json")
	@POST(value = "/api/v3/email")
	Single<NewAlias> createAlias(@Body @NonNull NewAliasRequest data);

}
