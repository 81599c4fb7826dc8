/*
 * Drives a widget view from two reactive streams: search text typed by the user and the app info
 * of the host being served, each pushed into a subject and turned into results that are set on the
 * view. Streams are only subscribed between attach and detach. The latest query and app info are
 * kept so attach can replay them, and detach cancels every subscription and forgets both.
 */
package gardenor.ui.widget

import android.content.Context
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.subjects.PublishSubject
import gardenor.analytics.Analytics
import gardenor.analytics.Event
import gardenor.analytics.Screen
import gardenor.analytics.SearchAccountEvent
import gardenor.api.model.data.Account
import gardenor.data.networkThenCache
import gardenor.di.Injectable
import gardenor.di.inject
import gardenor.service.accessibility.AppInfo
import gardenor.ui.password.search.AccountSearchTransformer
import gardenor.ui.password.usecase.DeleteAccountUseCase
import gardenor.ui.password.usecase.GetAccountsUseCase
import gardenor.ui.search.SearchQuery
import gardenor.ui.widget.usecase.GetAccountsFromAppInfo
import gardenor.utils.CompositeCancellable
import gardenor.utils.addDisposable
import gardenor.utils.rx.retryOnNetwork
import gardenor.utils.rx.subscribeResult
import java.util.concurrent.TimeUnit

class WidgetViewPresenter(private val context: Context, private val view: IWidgetView) : Injectable {

    /**
     * Last submitted values, kept so attach, refreshSearch and resendAppInfo can push them again;
     * detach clears them.
     */
    private var currentAppInfo: AppInfo? = null
    private var currentQuery: SearchQuery? = null

    private val getAccountsUseCase: GetAccountsUseCase by inject()
    private val deleteAccountUseCase: DeleteAccountUseCase by inject()
    private val accountsFromAppInfoUseCase: GetAccountsFromAppInfo by inject()
    private val analytics: Analytics by inject()

    /**
     * A var because detach cancels the old container and attach needs a fresh one to add new
     * subscriptions to.
     */
    private var disposables = CompositeCancellable()
    private val searchSubject = PublishSubject.create<SearchQuery>()
    private val hostSubject = PublishSubject.create<AppInfo>()

    fun refreshSearch() {
        currentQuery?.let { search(it.text) }
    }

    fun attach() {
        disposables = CompositeCancellable()
        // Loading is set before the 300 ms debounce, so it turns on at the first keystroke even
        // though only the last query in a quick burst is searched.
        disposables.addDisposable(searchSubject
                .doOnNext { view.loading = true }
                .debounce(300, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .switchMap { query ->
                    if (query.text.isEmpty())
                        // Empty text skips the use case and yields an empty list at once.
                        Observable.just(IWidgetView.SearchResult(query.text, emptyList()))
                    else {
                        // Inside switchMap, so a newer query drops this request; a failed search
                        // becomes an empty list rather than an error.
                        Observable.just(query).compose(AccountSearchTransformer(getAccountsUseCase))
                                .retryOnNetwork(context)
                                .map { result -> IWidgetView.SearchResult(query.text, result.getOrElse { emptyList() }) }
                    }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeResult { handleSearchResult(it) })

        disposables.addDisposable(hostSubject
                .doOnNext { view.loading = true }
                .switchMapSingle { accountsFromAppInfoUseCase.fetchAccounts(it) }
                .subscribeResult { view.accounts = it }
        )

        // Replays state kept from calls made while no subscriber existed.
        currentAppInfo?.let { submitAppInfo(it) }
        currentQuery?.let { search(it.text) }
    }

    fun detach() {
        disposables.cancel()
        this.currentAppInfo = null
        this.currentQuery = null
    }

    fun submitAppInfo(appInfo: AppInfo) {
        // PublishSubject does not buffer, so a value sent before attach is lost here but still
        // stored below for replay.
        hostSubject.onNext(appInfo)
        this.currentAppInfo = appInfo
    }

    fun search(query: String) {
        SearchQuery(query, SearchQuery.Type.COMPANY, networkThenCache).let { q ->
            searchSubject.onNext(q)
            currentQuery = q
        }
    }

    fun deleteAccount(account: Account, onResult: (Result<Unit>) -> Unit) {
        view.loading = true
        // Added to the shared container, so detach also cancels a delete still in progress.
        disposables.addDisposable(deleteAccountUseCase.deleteAccount(account.id)
                .retryOnNetwork(context)
                .subscribeResult {
                    view.loading = false
                    onResult(it)
                })
    }

    fun resendAppInfo() {
        currentAppInfo?.let { submitAppInfo(it) }
    }

    private fun handleSearchResult(result: Result<IWidgetView.SearchResult>) {
        // Records success, or a status derived from the error, before handing the result to the
        // view.
        result.exceptionOrNull().let { err ->
            analytics.trackEvent(SearchAccountEvent(SearchQuery.Type.COMPANY, Screen.SMARTFIELD_ICON, if (err == null) Event.Status.SUCCESS else Event.Status.fromThrowable(err)))
        }
        view.search = result
    }


}
