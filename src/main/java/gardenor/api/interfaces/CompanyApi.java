/*
 * Resolves a company from a domain URL sent as the domainURL query parameter and returns the
 * response body as a String.
 */
package gardenor.api.interfaces;

import io.reactivex.Single;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface CompanyApi {
	@GET("/api/v3/company/by/url")
	Single<String> getCompanyByUrl(@Query("domainURL") String url);
}
