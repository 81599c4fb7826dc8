/*
 * Declares a lookup that resolves a company name from a logo URI.
 */
package gardenor.data

import android.net.Uri
import io.reactivex.Single

interface CompanyRepository {
  fun getCompanyName(logo: Uri): Single<String>
}
