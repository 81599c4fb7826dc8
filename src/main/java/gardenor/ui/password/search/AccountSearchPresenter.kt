/*
 * Connects the generic search presenter to account data by passing an AccountSearchTransformer
 * built from GetAccountsUseCase. It also tracks one analytics event for each search result. The
 * base class handles the result first, then a SearchAccountEvent records the query type, the
 * PASSWORD_MANAGER screen and a success or failure status.
 */
package gardenor.ui.password.search

import android.content.Context

import gardenor.analytics.Analytics
import gardenor.analytics.Event
import gardenor.analytics.Screen
import gardenor.analytics.SearchAccountEvent
import gardenor.api.model.data.Account
import gardenor.di.Injectable
import gardenor.di.ServiceLocator
import gardenor.di.inject
import gardenor.ui.password.usecase.GetAccountsUseCase
import gardenor.ui.search.AbstractSearchFragment
import gardenor.ui.search.SearchPresenter
import gardenor.ui.search.SearchQuery

/**
 * The use case defaults to the ServiceLocator instance, resolved when the presenter is
 * constructed. Callers such as tests can pass their own.
 */
class AccountSearchPresenter(
        context: Context,
        view: AbstractSearchFragment<Account>,
        repository: GetAccountsUseCase = ServiceLocator.resolve(GetAccountsUseCase::class.java)) :
        SearchPresenter<Account>(context, view, AccountSearchTransformer(useCase = repository)),
        Injectable {

    private val analytics by inject<Analytics>()

    /**
     * @param query SearchQuery
     * @param result Result<List<Account>>
     */
    override fun onSearchResult(query: SearchQuery, result: Result<List<Account>>) {
        // The base handling runs first, so tracking never delays or replaces it.
        super.onSearchResult(query, result)
        result.exceptionOrNull().also {
            analytics.trackEvent(SearchAccountEvent(query.type,
                    Screen.PASSWORD_MANAGER,
                    when (it) {
                        // A null exception means the search succeeded; any throwable is mapped to
                        // a status by Event.Status.fromThrowable.
                        null -> Event.Status.SUCCESS
                        else -> Event.Status.fromThrowable(it)
                    }))
        }
    }
}
