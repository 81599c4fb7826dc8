/*
 * Creates a named parameter for a company through the repository, encoding the message first when
 * asked, and reports the outcome to analytics.
 */
package gardenor.ui.data.usecase

import io.reactivex.Single

import gardenor.analytics.Analytics
import gardenor.analytics.Event
import gardenor.analytics.SaveDataEvent
import gardenor.api.model.UnsecureMessage
import gardenor.api.model.data.Company
import gardenor.api.model.data.NewParameterRequest
import gardenor.data.DataRepository
import gardenor.security.MessageEncoder

class CreateNewDataUsecase(
    private val repository: DataRepository,
    private val encoder: MessageEncoder,
    private val analytics: Analytics
) {
    fun create(
        companyId: String,
        parameterName: String,
        message: UnsecureMessage,
        mustEncrypt: Boolean
    ): Single<Company> = repository
        .createParameter(
            NewParameterRequest(
                companyId,
                if (mustEncrypt) {
                    // Only with mustEncrypt set is the message passed through encoder.encode; the
                    // other branch sends it as given.
                    NewParameterRequest.Parameter(parameterName, encoder.encode(message))
                } else {
                    NewParameterRequest.Parameter(parameterName, message)
                }
            )
        )
        .doOnSuccess {
            analytics.trackEvent(SaveDataEvent(Event.Status.SUCCESS))
        }
        .doOnError { exception ->
            val status= Event.Status.fromThrowable(exception)
            // The status comes from the exception, and doOnError only observes it, so the error
            // still reaches the subscriber.
            analytics.trackEvent(SaveDataEvent(status))
        }
}
