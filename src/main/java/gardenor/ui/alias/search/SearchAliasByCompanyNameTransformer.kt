/*
 * Answers a company search by loading the company aliases on the io scheduler and keeping
 * companies whose name matches the query. Those companies are expanded into alias models, primary
 * aliases are dropped, and one list sorted by company name is emitted per query.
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
 * This class transforms search query to the alias search result
 *
 */
internal class SearchAliasByCompanyNameTransformer(
    private val repository: AliasRepository
) : ObservableTransformer<SearchQuery, List<AliasManagerModel>> {

    /**
     * flatMapSingle starts a fetch for every query without cancelling earlier ones, and the
     * query's cache flag is passed to the repository.
     */
    override fun apply(observable: Observable<SearchQuery>): ObservableSource<List<AliasManagerModel>> =
        observable.flatMapSingle { query ->
            repository
                .getCompanyAliases(0, 10000, query.cache)
                .subscribeOn(Schedulers.io())
                .flatMapObservable { Observable.fromIterable(it) }
                .filter {
                    // Empty text keeps every company. Otherwise the name must contain the text,
                    // ignoring case, so "acm" keeps "ACME Ltd".
                    query.text.isEmpty() || it.name.contains(query.text, true)
                }
                .compose(FLATTEN_ALIASES)
                .filter { !it.isPrimary }
                .toSortedList(BY_COMPANY);
        }

}
