/*
 * Sends one parameter update for the given id, encoding the message first when mustEncrypt is set.
 */
package gardenor.ui.data.usecase

import io.reactivex.Completable

import gardenor.api.model.UnsecureMessage
import gardenor.api.model.data.ParameterUpdateRequest
import gardenor.data.DataRepository
import gardenor.security.MessageEncoder

class UpdateDataUsecase(
    private val repository: DataRepository,
    private val encoder: MessageEncoder
) {
    fun update(
        id: Long,
        message: UnsecureMessage,
        mustEncrypt: Boolean
    ): Completable = repository
        .updateParameterArray(
            *arrayOf(
                if (mustEncrypt) {
                    // The spread array holds a single request, so each call passes exactly one
                    // update to updateParameterArray.
                    ParameterUpdateRequest(id, encoder.encode(message))
                } else {
                    ParameterUpdateRequest(id, message)
                }
            )
        )
}
