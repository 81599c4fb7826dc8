package gardenor.ui.alias.preview.usecases

import io.reactivex.Completable
import gardenor.api.model.data.SenderUpdateRequest
import gardenor.data.AliasRepository

/**
 * This use-case realizes the update of some alias sender on the server.
 */
class UpdateSenderStatusUseCase(
    private val repository: AliasRepository
) {

    /**
     * Updates the status of the sender with the given id on the server.
     */
    fun updateStatus(id: Long, status: Boolean): Completable{
        // The id here is a sender id, not an alias id; the result carries only completion or an
        // error.
        return repository.updateSender(SenderUpdateRequest(id, status))
    }
}
