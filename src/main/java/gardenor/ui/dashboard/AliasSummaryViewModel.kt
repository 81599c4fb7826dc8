/*
 * Loads the five most active aliases into MvRx state through retryOnNetwork, and keeps a summary
 * that already succeeded on screen while a later request is loading or has failed. The companion
 * factory builds the view model from dependencies resolved through Koin scopes.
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
import gardenor.ui.dashboard.usecase.GetMostActiveAliasUseCase
import gardenor.utils.rx.retryOnNetwork

class AliasSummaryViewModel(
    private val context: Context,
    initialState: AliasSummaryState,
    private val useCase: GetMostActiveAliasUseCase
) : MvRxViewModel<AliasSummaryState>(initialState) {

    /**
     * Each call subscribes anew and returns the Disposable, so the caller decides when to stop the
     * request.
     */
    fun refresh(): Disposable =
        useCase.getMostActiveAliases(5)
            .retryOnNetwork(context)
            .execute { async ->
                // Keep the last successful summary while a new request is pending or failed
                when {
                    // Example: the summary is already Success and the new async is Loading or
                    // Fail, so the old summary stays and only the second field takes the new
                    // async.
                    async !is Success && summary is Success -> {
                        copy(summary = summary, async)
                    }
                    else -> {
                        // Reached when async is Success, which replaces the summary, or when no
                        // success exists yet, so the summary mirrors Loading or Fail too.
                        copy(summary = async, async)
                    }
                }
            }

    companion object : MvRxViewModelFactory<AliasSummaryViewModel, AliasSummaryState>, Injectable {
        override fun create(
            viewModelContext: ViewModelContext,
            state: AliasSummaryState
        ): AliasSummaryViewModel? {
            // Resolve from the injectable scope first, then fall back to the root scope
            val context: Context = scope.get<Application>() ?: koin.rootScope.get<Application>()
            val useCase: GetMostActiveAliasUseCase =
                scope.get<GetMostActiveAliasUseCase>() ?: koin.rootScope.get<GetMostActiveAliasUseCase>()
            return AliasSummaryViewModel(context, state, useCase)
        }
    }
}
