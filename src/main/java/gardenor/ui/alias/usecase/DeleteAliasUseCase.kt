/*
 * Deletes aliases either outright or only after confirming none is linked; if links exist, it
 * fails with LinkedAliasException carrying them.
 */
package gardenor.ui.alias.usecase

import io.reactivex.Completable
import gardenor.api.model.data.LinkedAlias
import gardenor.data.AliasRepository

class DeleteAliasUseCase(private val repository: AliasRepository) {
    fun deleteById(aliasId: Long, keepServices: Boolean): Completable = deleteByIds(setOf(aliasId), keepServices)
    /**
     * With keepServices true the link check is skipped; otherwise deleteAliases runs only when
     * getLinkedAliases returns an empty list.
     */
    fun deleteByIds(aliasIds: Set<Long>, keepServices: Boolean): Completable = if (keepServices) repository.deleteAliases(aliasIds)
    else repository.getLinkedAliases(aliasIds)
        .flatMapCompletable { if (it.isEmpty()) repository.deleteAliases(aliasIds) else Completable.error(LinkedAliasException(it)) }

    open class DeleteAliasException : Exception()

    class LinkedAliasException(val linkedAliases: List<LinkedAlias>) : DeleteAliasException() {
        init {
            // The deletion path builds this only with a non-empty list; require throws
            // IllegalArgumentException otherwise.
            require(linkedAliases.isNotEmpty())
        }
    }
}
