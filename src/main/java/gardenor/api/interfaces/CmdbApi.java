/*
 * Fetches the list of top companies with one parameterless GET against a v1 path.
 */
package gardenor.api.interfaces;

import io.reactivex.Single;

import java.util.List;

import gardenor.api.model.data.Company;

import retrofit2.http.GET;

public interface CmdbApi {
	@GET("/api/v1/top/companies")
	Single<List<Company>> getTopCompanies();
}
