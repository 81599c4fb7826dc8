/*
 * For each incoming search query, loads company aliases from the repository on the IO scheduler,
 * flattens them, drops primary aliases, keeps those matching the query text and emits one list
 * sorted by company. Because flatMapSingle is used, lookups for successive queries can overlap and
 * each query yields exactly one list.
 */
package gardenor.ui.alias.search

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer
import io.reactivex.schedulers.Schedulers
import gardenor.data.AliasRepository
import gardenor.ui.alias.manager.AliasManagerModel
import gardenor.ui.alias.manager.usecase.BY_COMPANY
import gardenor.ui.alias.manager.usecase.FLATTEN_ALIASES
import gardenor.ui.search.SearchQuery

/**
 * Transformer that searches the repository for aliases matching the query, drops hidden ones
 * and returns the rest sorted by company.
 */
internal class SearchAliasTransformer(
    private val repository: AliasRepository
) : ObservableTransformer<SearchQuery, List<AliasManagerModel>> {

    override fun apply(upstream: Observable<SearchQuery>): ObservableSource<List<AliasManagerModel>> =
        upstream.flatMapSingle {
            repository.getCompanyAliases(0, 10_000, it.cache)
                .subscribeOn(Schedulers.io())
                .flatMapObservable { Observable.fromIterable(it) }
                .compose(FLATTEN_ALIASES)
                .filter { !it.isPrimary }
                .filter { alias -> it.text.isEmpty() || alias.email.split('@', limit = 2).get(0).contains(it.text, true) }
                .toSortedList(BY_COMPANY)
        }
}
