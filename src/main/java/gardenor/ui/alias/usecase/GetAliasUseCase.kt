/*
 * Fetches the full BigAlias for one alias id by delegating directly to the repository.
 */
package gardenor.ui.alias.usecase

import io.reactivex.Single
import gardenor.api.model.data.BigAlias
import gardenor.data.AliasRepository

class GetAliasUseCase(private val repository: AliasRepository) {
    fun getAlias(aliasId: Long): Single<BigAlias> = repository.getBigAlias(aliasId)
}
