/*
 * Wraps an address in an EmailRequest and returns the API's sendEmail Completable unchanged.
 */
package gardenor.data

import io.reactivex.Completable
import gardenor.api.interfaces.GettingStartedApi
import gardenor.api.model.data.EmailRequest

internal class GettingStartedRepository(private val api: GettingStartedApi) {
    fun requestEmail(email: String): Completable {
        return api.sendEmail(EmailRequest(email))
    }
}
