/*
 * Turns a stream of search queries into results. COMPANY queries go to the company-name search and
 * DATA queries go to the data search. Every outcome is wrapped in a Result, so failures reach the
 * presenter as values.
 */
package gardenor.ui.alias.search

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer
import gardenor.data.AliasRepository
import gardenor.ui.alias.manager.AliasManagerModel
import gardenor.ui.search.SearchQuery

/**
 * This class transforms alias search query to alias search result
 *
 */
class AliasSearchTransformer(repository: AliasRepository)
    : ObservableTransformer<SearchQuery, Result<List<AliasManagerModel>>> {

    private val companyTransformer = SearchAliasByCompanyNameTransformer(repository)
    private val dataTransformer = SearchAliasTransformer(repository)

    override fun apply(observable: Observable<SearchQuery>): ObservableSource<Result<List<AliasManagerModel>>> {

        // switchMap drops the search still running for an older query as soon as a new query
        // arrives.
        return observable.switchMap { searchQuery ->
            when (searchQuery.type) {
                SearchQuery.Type.COMPANY -> Observable.just(searchQuery).compose(companyTransformer)
                SearchQuery.Type.DATA -> Observable.just(searchQuery).compose(dataTransformer)
            }.map {
                Result.success(it)
            }.onErrorReturn {
                Result.failure(it)
            }
        }
    }

}
