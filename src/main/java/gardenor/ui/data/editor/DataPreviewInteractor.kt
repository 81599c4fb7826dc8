package gardenor.ui.data.editor

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import gardenor.api.model.data.ParameterUpdateRequest
import gardenor.data.DataRepository
import gardenor.di.Injectable
import gardenor.di.inject
import gardenor.ui.BasePresenter

/**
 * Loads and changes a company's data for the preview screen and its bottom-sheet menu, and
 * reports every result to the listeners registered at that moment, on the main thread.
 */
class DataPreviewInteractor : BasePresenter(), Injectable {

    private val repository: DataRepository by inject()

    /**
     * Each page is followed by its parameters, which is the order the preview list shows them in.
     */
    fun loadPages(companyId: Long) {
        repository.pages(companyId, 0, MAX_PAGES)
            .map { pages ->
                val items = ArrayList<Any>()
                pages.pages.orEmpty().forEach { page ->
                    items.add(page)
                    page.parameters.orEmpty().forEach { items.add(ParameterViewModel(it)) }
                }
                items
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { items -> dispatch { it.onDataLoaded(items) } },
                { error -> dispatch { it.onError(error) } }
            )
    }

    /**
     * Deletes the parameters with these ids; onComplete follows a success.
     */
    fun deleteData(ids: List<Long>) {
        repository.deleteParameterIds(*ids.toLongArray())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { dispatch { it.onComplete() } },
                { error -> dispatch { it.onError(error) } }
            )
    }

    fun notifyItemsDeleted(items: List<Any>) {
        dispatch { it.onDataRefreshed(items) }
    }

    fun notifyItemsUpdated(items: List<Any>) {
        dispatch { it.onDataUpdated(items) }
    }

    /**
     * Stores the encrypted values; onLoading follows a success, so the preview reloads.
     */
    fun encryptDataParameters(requests: List<ParameterUpdateRequest>) {
        repository.updateParameters(requests)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { dispatch { it.onLoading() } },
                { error -> dispatch { it.onError(error) } }
            )
    }

    /**
     * Iterates a copy, so a listener may remove itself (e.g. the menu dismissing) while notified.
     */
    private fun dispatch(action: (DataPreviewDisplayListener) -> Unit) {
        listeners.toList().forEach { action(it as DataPreviewDisplayListener) }
    }

    companion object {
        private const val MAX_PAGES = 10000
    }
}
