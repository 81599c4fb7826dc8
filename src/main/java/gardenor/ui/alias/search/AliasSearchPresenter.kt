/*
 * Runs alias searches through AliasSearchTransformer and reports each outcome to analytics. After
 * the base presenter has handled a result, one SearchAliasEvent is sent with the query type and a
 * status taken from the result.
 */
package gardenor.ui.alias.search

import android.content.Context
import gardenor.analytics.Analytics
import gardenor.analytics.Event
import gardenor.analytics.SearchAliasEvent
import gardenor.data.AliasRepository
import gardenor.di.Injectable
import gardenor.di.ServiceLocator
import gardenor.ui.alias.manager.AliasManagerModel
import gardenor.ui.search.AbstractSearchFragment
import gardenor.ui.search.SearchPresenter
import gardenor.ui.search.SearchQuery

class AliasSearchPresenter(
    context: Context,
    fragment: AbstractSearchFragment<AliasManagerModel>,
    repository: AliasRepository = ServiceLocator.resolve(AliasRepository::class.java)
) : SearchPresenter<AliasManagerModel>(
        context, fragment, AliasSearchTransformer(repository)
), Injectable {

    /**
     * Analytics is resolved lazily from the injection scope the first time an event is tracked.
     */
    private val analyticsLazy = scope.inject<Analytics>()
    private val analytics by analyticsLazy

    override fun onSearchResult(query: SearchQuery, result: Result<List<AliasManagerModel>>) {
        super.onSearchResult(query, result)
        result.exceptionOrNull().run {
            // A result without an exception counts as SUCCESS; a failed result maps its throwable
            // to a status.
            val status = this?.let {
                Event.Status.fromThrowable(it)
            } ?: Event.Status.SUCCESS
            analytics.trackEvent(
                SearchAliasEvent(query.type, status)
            )
        }
    }

}
