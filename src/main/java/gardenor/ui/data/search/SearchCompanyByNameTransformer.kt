/*
 * Searches companies by name on the device. It loads the full company list with the query's cache
 * policy, keeps the companies whose name contains the query text (ignoring case), and emits them
 * sorted by name. Empty text keeps every company.
 */
package gardenor.ui.data.search

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer
import io.reactivex.schedulers.Schedulers
import gardenor.api.model.data.Company
import gardenor.data.DataRepository
import gardenor.ui.search.SearchQuery
import java.util.Comparator

internal class SearchCompanyByNameTransformer(
    private val repository: DataRepository
) : ObservableTransformer<SearchQuery, List<Company>> {

    override fun apply(upstream: Observable<SearchQuery>): ObservableSource<List<Company>> {
        return upstream.flatMapSingle { query ->
            repository.companies(policy = query.cache)
                .subscribeOn(Schedulers.io())
                .flatMapObservable { companies ->
                    Observable.fromIterable(companies)
                }
                .filter { company ->
                    query.text.isEmpty() || company.name.contains(query.text, ignoreCase = true)
                }
                .toSortedList(BY_COMPANY)
        }
    }

    private companion object {

        /** Comparator to sort by Company Name */
        val BY_COMPANY: Comparator<Company> = Comparator { o1, o2 ->
            String.CASE_INSENSITIVE_ORDER.compare(o1?.name, o2?.name)
        }
    }
}
