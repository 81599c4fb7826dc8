/*
 * Turns a stream of search queries into a stream of Result-wrapped account lists. Each query is
 * sent to the name or username transformer according to its type. Both transformers filter by a
 * case-insensitive substring and sort with BY_COMPANY. Because switchMap is used, a new query
 * disposes the search still running for the previous one, so only the latest query's results are
 * emitted.
 */
package gardenor.ui.password.search

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer

import gardenor.api.model.data.Account
import gardenor.ui.password.usecase.GetAccountsUseCase
import gardenor.ui.search.SearchQuery

/**
 * @property nameTransformer SearchByNameTransformer
 * @property usernameTransformer SearchUsernameTransformer
 */
class AccountSearchTransformer(useCase: GetAccountsUseCase) :
        ObservableTransformer<SearchQuery, Result<List<Account>>> {
    /**
     * @property nameTransformer SearchByNameTransformer
     */
    private val nameTransformer: SearchByNameTransformer =
            SearchByNameTransformer(useCase)
    /**
     * @property usernameTransformer SearchUsernameTransformer
     */
    private val usernameTransformer: SearchUsernameTransformer =
            SearchUsernameTransformer(useCase)

    /**
     * @param upstream Observable<SearchQuery>
     * @return ObservableSource<Result<List<Account>>>
     */
    override fun apply(upstream: Observable<SearchQuery>): ObservableSource<Result<List<Account>>> =
            upstream.switchMap {
                // The when is an expression, so it must cover every enum value. A COMPANY query
                // "git" matches the name "GitHub", while a DATA query matches against usernames.
                when (it.type) {
                    // Errors are caught inside each inner stream and returned as Result.failure,
                    // so one failed search does not end the outer query stream.
                    SearchQuery.Type.COMPANY -> Observable.just(it).compose(nameTransformer)
                    SearchQuery.Type.DATA -> Observable
                            .just(it)
                            .compose(usernameTransformer)
                }.map { value ->
                    Result.success(value)
                }.onErrorReturn { throwable ->
                    Result.failure(throwable)
                }
            }
}
