/*
 * Retrofit declarations for parameter data: paging one company's parameters, listing or searching
 * companies, and deleting, updating and creating parameters. Paged calls take an offset and a max
 * page size as query parameters. Every call runs when subscribed.
 */
package gardenor.api.interfaces;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.List;

import gardenor.api.model.data.Companies;
import gardenor.api.model.data.Company;
import gardenor.api.model.data.CompanyParameterDeleteRequest;
import gardenor.api.model.data.NewParameterRequest;
import gardenor.api.model.data.Pages;
import gardenor.api.model.data.ParameterDeleteRequest;
import gardenor.api.model.data.ParameterUpdateRequest;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;

public interface DataApi {
	@GET("/api/v3/manager/parameter/data")
	Single<Pages> getPages(@Query("companyId") long companyId, @Query("offset") int offset, @Query("max") int max);

	@GET("/api/v3/manager/parameter/company")
	Single<Companies> getCompanies(@Query("q") @Nullable String filter, @Query("offset") int offset, @Query("max") int max);

	@GET("/api/v3/manager/parameter/company/search")
	Single<Companies> searchCompanies(@Query("q") @NonNull String filter, @Query("offset") int offset, @Query("max") int max);

	@POST("/api/v3/manager/parameter/delete")
	@Headers("Content-Type: application/json")
	Completable deleteParameters(@Body ParameterDeleteRequest data);

	/**
	 * Both delete methods POST to the same path and differ only in body type, so the server tells
	 * them apart by the JSON payload alone.
	 */
	@POST("/api/v3/manager/parameter/delete")
	@Headers("Content-Type: application/json")
	Completable deleteCompanyParameters(@Body CompanyParameterDeleteRequest data);

	/**
	 * All updates are sent together as a single JSON array in one PUT.
	 */
	@PUT(value = "/api/v3/parameter")
	@Headers("Content-Type: application/json")
	Completable updateParameters(@Body List<ParameterUpdateRequest> data);

	/**
	 * Creation returns a Company rather than the new parameter alone.
	 */
	@POST(value = "/api/v3/manager/parameter")
	@Headers("Content-Type: application/json")
	Single<Company> createParameter(@Body NewParameterRequest data);
}
