/*
 * Builds the Chrome variant of the import view model by handing ChromeCsvPasswordParser to the
 * shared ImportPasswordViewModel. MvRx calls the factory with the host's content resolver and an
 * import use case.
 */
package gardenor.ui.import_

import android.content.ContentResolver

import com.airbnb.mvrx.MvRxViewModelFactory
import com.airbnb.mvrx.ViewModelContext

import gardenor.di.Injectable
import gardenor.ui.hostContext

class ImportChromePasswordsViewModel(
    initialState: ImportPasswordState,
    resolver: ContentResolver,
    importer: ImportPasswordsUseCase
) : ImportPasswordViewModel(initialState, resolver, importer, ChromeCsvPasswordParser) {

    companion object : MvRxViewModelFactory<ImportChromePasswordsViewModel, ImportPasswordState>, Injectable {

        override fun create(
                viewModelContext: ViewModelContext,
                state: ImportPasswordState
        ): ImportChromePasswordsViewModel {
            val contentResolver = viewModelContext.hostContext.contentResolver
            // A use case bound in the injected scope takes priority. Without one, the root scope's
            // instance is used.
            val importer = scope.getOrNull<ImportPasswordsUseCase>()
                    ?: koin.rootScope.get<ImportPasswordsUseCase>()
            return ImportChromePasswordsViewModel(state, contentResolver, importer)
        }

    }

}
