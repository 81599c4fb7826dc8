/*
 * Loads the digital footprint through a use case and mirrors each stage of that request into MvRx
 * state. refresh subscribes to the use case stream, applies retryOnNetwork with the held context,
 * and reduces every emitted Async value into both the refresh and interests fields. The companion
 * factory builds the view model for MvRx by looking up the Application and the use case before
 * construction.
 */
package gardenor.ui.dashboard

import android.app.Application
import android.content.Context

import com.airbnb.mvrx.MvRxViewModelFactory
import com.airbnb.mvrx.Success
import com.airbnb.mvrx.ViewModelContext

import io.reactivex.disposables.Disposable

import gardenor.di.Injectable
import gardenor.ui.MvRxViewModel
import gardenor.ui.dashboard.usecase.GetDigitalFootprintUseCase
import gardenor.utils.rx.retryOnNetwork

class DigitalFootprintViewModel(
    private val context: Context,
    initialState: DigitalFootprintState,
    private val usecase: GetDigitalFootprintUseCase
) : MvRxViewModel<DigitalFootprintState>(initialState) {

    /**
     * Returns the subscription so the caller can dispose it; every Loading, Success or Fail value
     * from the stream passes through the reducer below, and each call subscribes again.
     */
    fun refresh(): Disposable {
        return usecase
            .getDigitalFootprint()
            .retryOnNetwork(context)
            .execute {
                // Keep the already loaded interests while a new request is not successful yet
                if (it !is Success && this@execute.interests is Success) {
                    // For example, with interests already Success and a new Loading or Fail
                    // arriving, refresh takes that value while interests stays Success, so views
                    // bound to interests keep their data.
                    copy(interests = interests, refresh = it)
                } else {
                    copy(refresh = it, interests = it)
                }
            }
    }

    companion object : MvRxViewModelFactory<DigitalFootprintViewModel, DigitalFootprintState>, Injectable {
        override fun create(
            viewModelContext: ViewModelContext,
            state: DigitalFootprintState
        ): DigitalFootprintViewModel? {
            // Resolve from the injectable scope first, falling back to Koin
            val context: Context = scope.get<Application?>(Application::class, null, null)
                ?: koin.rootScope.get<Application>(Application::class, null, null)
            val digitalFootprintUseCase: GetDigitalFootprintUseCase =
                scope.get<GetDigitalFootprintUseCase?>(GetDigitalFootprintUseCase::class, null, null)
                    ?: koin.rootScope.get<GetDigitalFootprintUseCase>(GetDigitalFootprintUseCase::class, null, null)

            return DigitalFootprintViewModel(
                context,
                state,
                digitalFootprintUseCase
            )
        }
    }
}
