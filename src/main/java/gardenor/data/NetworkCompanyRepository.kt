/*
 * Looks up a company name for a URL, caching it by the full Uri and sending the URL's string form
 * to the API.
 */
package gardenor.data

import android.net.Uri
import io.reactivex.Single
import gardenor.api.interfaces.CompanyApi

internal class NetworkCompanyRepository(private val api: CompanyApi, private val cache: Cache<Uri, String>) : CompanyRepository {
    override fun getCompanyName(url: Uri): Single<String> {
        return cache.load(url) { api.getCompanyByUrl(url.toString()) }.map { it.value }
    }
}
