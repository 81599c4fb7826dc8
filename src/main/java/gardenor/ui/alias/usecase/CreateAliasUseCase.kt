/*
 * Creates an alias for a company, with an optional image, by passing both straight to the
 * repository.
 */
package gardenor.ui.alias.usecase

import android.net.Uri
import io.reactivex.Single
import gardenor.api.model.data.NewAlias
import gardenor.data.AliasRepository

class CreateAliasUseCase(private val repository: AliasRepository) {
    fun create(companyId: String, imageUri: Uri?): Single<NewAlias> = repository.createAlias(companyId, imageUri)
}
