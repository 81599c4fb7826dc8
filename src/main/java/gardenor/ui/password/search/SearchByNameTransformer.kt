package gardenor.ui.password.search

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer
import io.reactivex.schedulers.Schedulers

import gardenor.api.model.data.Account
import gardenor.ui.password.usecase.GetAccountsUseCase
import gardenor.ui.search.SearchQuery

/**
 * @property useCase GetAccountsUseCase
 */
internal class SearchByNameTransformer(private val useCase: GetAccountsUseCase) :
        ObservableTransformer<SearchQuery, List<Account>> {
    /**
     * @param upstream Observable<SearchQuery>
     * @return ObservableSource<List<Account>>
     */
    override fun apply(upstream: Observable<SearchQuery>): ObservableSource<List<Account>> =
            upstream.flatMapSingle { query ->
                useCase.getAccounts(policy = query.cache)
                    .subscribeOn(Schedulers.io())
                    .flatMapObservable { list -> Observable.fromIterable(list) }
                    .filter { account ->
                        account.name.isNullOrEmpty().not()
                    }
                    .filter { account ->
                        query.text.isEmpty() || account.name?.contains(query.text, true) == true
                    }
                    .toSortedList(BY_COMPANY)
            }
}
