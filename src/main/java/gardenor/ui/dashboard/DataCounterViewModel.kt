/*
 * Loads the data count through the use case and stores each result in DataCounterState. The
 * companion builds the model from the injection scope, and refresh() decides for each emission
 * whether a fresh result replaces the shown count or only updates the refresh status.
 */
package gardenor.ui.dashboard

import android.app.Application
import android.content.Context
import com.airbnb.mvrx.MvRxViewModelFactory
import com.airbnb.mvrx.Success
import com.airbnb.mvrx.ViewModelContext
import gardenor.di.Injectable
import gardenor.ui.MvRxViewModel
import gardenor.ui.dashboard.usecase.GetDataCountUseCase
import gardenor.utils.rx.retryOnNetwork

class DataCounterViewModel(
    private val context: Context,
    initialState: DataCounterState,
    private val usecase: GetDataCountUseCase
) :
    MvRxViewModel<DataCounterState>(initialState) {

    companion object : MvRxViewModelFactory<DataCounterViewModel, DataCounterState>, Injectable {
        override fun create(
            viewModelContext: ViewModelContext,
            state: DataCounterState
        ): DataCounterViewModel? {
            // falls back to the root scope when the injectable scope has no definition
            val context = scope.get<Application>() ?: koin.rootScope.get<Application>()
            val gdcuc = scope.get<GetDataCountUseCase>() ?: koin.rootScope.get<GetDataCountUseCase>()
            return DataCounterViewModel(context, state, gdcuc)
        }
    }

    fun refresh() =
        usecase.getDataCount()
            .retryOnNetwork(context)
            .execute { async -> val state = this
                when {
                    // Once a count has loaded, a later Loading or Fail only updates refresh and
                    // keeps the old number. With count Success(5), a Loading gives count
                    // Success(5) and refresh Loading; a following Success(7) sets both to
                    // Success(7).
                    async !is Success && state.count is Success -> state.copy(
                        refresh = async
                    )
                    else -> state.copy(
                        count = async,
                        refresh = async
                    )
                }
            }

}
