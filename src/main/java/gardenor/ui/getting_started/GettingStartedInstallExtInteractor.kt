/*
 * Sends the extension install email request and turns its outcome into presenter notifications.
 * attachView must run before sendInstallExtEmail, because it creates the cancellable set that
 * holds the request. detachView cancels that request and unregisters the view.
 */
package gardenor.ui.getting_started

import gardenor.data.GettingStartedRepository
import gardenor.di.Injectable
import gardenor.di.inject
import gardenor.ui.BaseDisplayListener
import gardenor.ui.BaseInteractor
import gardenor.utils.CompositeCancellable
import gardenor.utils.addDisposable
import gardenor.utils.rx.subscribeResult

class GettingStartedInstallExtInteractor: BaseInteractor, Injectable {

    private lateinit var cancellables: CompositeCancellable
    private val repository by inject<GettingStartedRepository>()
    private var presenter = GettingStartedInstallExtPresenter()

    /*-- VIEW ACTIONS --*/

    fun sendInstallExtEmail() {
        cancellables.addDisposable(
            repository.requestEmail("CROSS_ON_BOARDING")
                .subscribeResult { result ->
                    if (result.isSuccess) {
                        presenter.notifySuccess()
                    }
                    result.exceptionOrNull()?.let {
                        presenter.notifyFailure()
                    }
                }
        )
    }

    /*-- VIEW LIFECYCLE --*/

    fun detachView(view: BaseDisplayListener) {
        // Cancelling here means a late result never notifies the detached view; the next
        // attachView replaces this cancelled set with a new one.
        cancellables.cancel()
        presenter.removeListener(view)
    }

    fun attachView(view: BaseDisplayListener) {
        cancellables = CompositeCancellable()
        presenter.addListener(view)
    }
}
