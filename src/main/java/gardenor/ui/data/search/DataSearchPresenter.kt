/*
 * Connects company search to SearchPresenter by giving it a DataSearchTransformer built on the
 * repository. It then records an analytics event for each search result. If no repository is
 * passed, the one from ServiceLocator is used. Analytics comes from the Injectable scope.
 */
package gardenor.ui.data.search

import android.content.Context
import gardenor.analytics.Analytics
import gardenor.analytics.Event
import gardenor.analytics.SearchDataEvent
import gardenor.api.model.data.Company
import gardenor.data.DataRepository
import gardenor.di.Injectable
import gardenor.di.ServiceLocator
import gardenor.ui.search.AbstractSearchFragment
import gardenor.ui.search.SearchPresenter
import gardenor.ui.search.SearchQuery

class DataSearchPresenter(
    context: Context,
    view: AbstractSearchFragment<Company>,
    repository: DataRepository =
        ServiceLocator.resolve(DataRepository::class.java)
) : SearchPresenter<Company>(
    context, view, DataSearchTransformer(
        repository
    )
), Injectable {

    private val analytics: Analytics by scope.inject()

    /**
     * The base class handles the result first. The tracked status is SUCCESS when the Result holds
     * no exception; otherwise it is derived from that throwable.
     */
    override fun onSearchResult(query: SearchQuery, result: Result<List<Company>>) {
        super.onSearchResult(query, result)
        val error = result.exceptionOrNull()
        analytics.trackEvent(
            SearchDataEvent(
                query.type,
                if (error == null) Event.Status.SUCCESS else Event.Status.fromThrowable(error)
            )
        )
    }
}
