/*
 * Updates an alias's name and optional image by packing both into an AliasUpdateRequest sent to
 * the repository.
 */
package gardenor.ui.alias.usecase

import android.net.Uri
import io.reactivex.Completable
import gardenor.api.model.data.AliasUpdateRequest
import gardenor.data.AliasRepository

class UpdateAliasUseCase(private val repository: AliasRepository) {
    fun update(aliasId: Long, aliasName: String, imageUri: Uri?): Completable =
        repository.updateAlias(aliasId, AliasUpdateRequest(aliasName, imageUri))
}
