/*
 * Delegates a data search to the repository. It passes the query text as
 * DataRepository.Query.Data, along with the query's cache policy, and emits the returned list
 * unchanged.
 */
package gardenor.ui.data.search

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer
import gardenor.api.model.data.Company
import gardenor.data.DataRepository
import gardenor.ui.search.SearchQuery

internal class SearchCompanyWithDataTransformer(
    private val repository: DataRepository
) : ObservableTransformer<SearchQuery, List<Company>> {

    override fun apply(upstream: Observable<SearchQuery>): ObservableSource<List<Company>> {
        // Unlike the by-name search, this search applies no scheduler, filtering or sorting of its
        // own.
        return upstream.flatMapSingle { query ->
            repository.companies(DataRepository.Query.Data(query.text), policy = query.cache)
        }
    }
}
