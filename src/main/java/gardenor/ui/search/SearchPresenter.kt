/*
 * Turns submitted SearchQuery values into results shown on the view. submitQuery pushes into a
 * subject whose chain is built at construction. It debounces, shows LOADING, runs the transformer,
 * and hands each query with its Result to onSearchResult, which sets the result and picks a
 * display state. dispose ends that subscription.
 */
package gardenor.ui.search

import android.content.Context
import io.reactivex.Observable
import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit
import kotlin.Result
import gardenor.ui.search.AbstractSearchFragment.State.EMPTY
import gardenor.ui.search.AbstractSearchFragment.State.LOADING
import gardenor.ui.search.AbstractSearchFragment.State.RESULT
import gardenor.ui.search.AbstractSearchFragment.State.UNINITIALIZED

open class SearchPresenter<T: Any>(
    context: Context,
    protected val view: AbstractSearchFragment<T>,
    transformer: ObservableTransformer<SearchQuery, Result<List<T>>>

) {

    private val querySubject = PublishSubject.create<SearchQuery>()!!

    /**
     * Only the last query after 300 ms of quiet passes: "a", "ab" and "abc" typed within 300 ms
     * send just "abc". switchMap drops an older query's pending result once a newer query arrives.
     */
    private val searchDisposable = querySubject
        .debounce(300, TimeUnit.MILLISECONDS)
        .observeOn(AndroidSchedulers.mainThread())
        .doOnNext(Consumer { view.showState(LOADING) })
        .switchMap { query ->
            // An empty query skips the transformer and yields an empty result
            if (query.text.isNotEmpty()) Observable.just(query)
                .compose(transformer)
                .map { result -> query to result }
            else Observable.just(Result.success(emptyList<T>()))
                .map { result -> query to result }
        }

        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(Consumer {
            onSearchResult(query = it.first, result = it.second)
        })!!


    fun submitQuery(query: SearchQuery) {
        querySubject.onNext(query)
    }


    protected open fun onSearchResult(query: SearchQuery, result: Result<List<T>>) {
        view.setResult(result)
        // Blank is checked first, so "  " shows UNINITIALIZED even though its non-empty text went
        // through the transformer. getOrThrow runs only for successes, because isFailure
        // short-circuits. A failure or an empty list shows EMPTY.
        view.showState(
            when {
                query.isBlankQuery() -> UNINITIALIZED
                result.isFailure || result.getOrThrow().isEmpty() -> EMPTY
                else -> RESULT
            }
        )
    }


    fun dispose() {
        searchDisposable.dispose()
    }

}

/**
 * Blank means empty or whitespace only, which is broader than the isNotEmpty test in the
 * presenter's switchMap.
 */
fun SearchQuery.isBlankQuery(): Boolean {
    return text.isBlank()
}
