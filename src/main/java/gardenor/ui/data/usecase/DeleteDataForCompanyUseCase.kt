/*
 * Deletes the parameters with the given ids by delegating straight to the repository.
 */
package gardenor.ui.data.usecase

import io.reactivex.Completable

import gardenor.data.DataRepository

class DeleteDataForCompanyUseCase(
    private val repository: DataRepository
) {
    fun delete(ids: Set<Long>): Completable = repository.deleteParameters(ids)
}
