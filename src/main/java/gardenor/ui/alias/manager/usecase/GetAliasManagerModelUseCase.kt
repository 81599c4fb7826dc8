package gardenor.ui.alias.manager.usecase

import io.reactivex.Single

import java.util.Comparator

import gardenor.data.AliasRepository
import gardenor.ui.alias.manager.AliasManagerModel

/** Loads the [AliasManagerModel] list  **/
class GetAliasManagerModelUseCase(private val repository: AliasRepository) {

    /**
     * Retrieves the list of [AliasManagerModel]
     *
     * @param excludePrimary set to true to exclude the primary aliases
     * @param comparator to order the returned list , by default case-insensitive order of the company name
     * @return a [Single] emitting the list of [AliasManagerModel] or the received error
     */
    fun get(
        excludePrimary: Boolean = true,
        comparator: Comparator<AliasManagerModel> = BY_COMPANY
    ): Single<List<AliasManagerModel>> =
        repository.getCompanyAliases(0, 10000)
            .flattenAsObservable { it }
            .compose(FLATTEN_ALIASES)
            .filter { !excludePrimary || !it.isPrimary }
            .toSortedList(comparator)
}
