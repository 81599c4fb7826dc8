package gardenor.ui.alias.preview.usecases

import io.reactivex.Completable
import gardenor.api.model.data.AliasStatusUpdateRequest
import gardenor.data.AliasRepository

/**
 * This use-case realizes the update of some alias on the server.
 */
class UpdateAliasStatusUseCase(
    private val repository: AliasRepository
) {

    /**
     * Updates the status of the alias with the given id on the server.
     */
    fun updateStatus(id: Long, status: Boolean): Completable {

        // The request pairs the alias id with the new status; the Completable reports only
        // completion or an error.
        return repository.updateAliasStatus(AliasStatusUpdateRequest(id, status))
    }

}
