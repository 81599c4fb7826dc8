/*
 * Looks up linked aliases through the repository; the single-id form wraps the id in a one-element
 * set and reuses the set-based call.
 */
package gardenor.ui.alias.usecase

import io.reactivex.Single
import gardenor.api.model.data.LinkedAlias
import gardenor.data.AliasRepository

class GetLinkedAliasUseCase(private val repository: AliasRepository) {
    fun getLinkedAliases(aliasId: Long): Single<List<LinkedAlias>> = getLinkedAliasesByIds(setOf(aliasId))
    fun getLinkedAliasesByIds(aliasIds: Set<Long>): Single<List<LinkedAlias>> = repository.getLinkedAliases(aliasIds)
}
