/*
 * Sends each SearchQuery to a by-name or by-data company search, depending on its type. The
 * outcome is wrapped in a Result, so a failure reaches subscribers as a value instead of ending
 * the stream.
 */
package gardenor.ui.data.search

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer
import gardenor.api.model.data.Company
import gardenor.data.DataRepository
import gardenor.ui.search.SearchQuery
import gardenor.ui.search.SearchQuery.Type.COMPANY
import gardenor.ui.search.SearchQuery.Type.DATA

class DataSearchTransformer(
    repository: DataRepository
) : ObservableTransformer<SearchQuery, Result<List<Company>>> {

    private val byNameTransformer = SearchCompanyByNameTransformer(repository)
    private val byDataTransformer = SearchCompanyWithDataTransformer(repository)

    override fun apply(upstream: Observable<SearchQuery>): ObservableSource<Result<List<Company>>> {
        // switchMap drops an in-flight search when a newer query arrives, so only the latest
        // query's results are emitted.
        return upstream.switchMap { query ->
            when (query.type) {
                // onErrorReturn is applied inside switchMap, so one failed search still leaves
                // later queries working.
                COMPANY -> Observable.just(query).compose(byNameTransformer)
                DATA -> Observable.just(query).compose(byDataTransformer)
            }.map { Result.success(it) }
                .onErrorReturn { Result.failure(it) }
        }
    }
}
