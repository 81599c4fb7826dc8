package gardenor.ui.import_

import android.content.ContentResolver
import android.net.Uri
import com.airbnb.mvrx.BaseMvRxViewModel
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import gardenor.utils.rx.temporize

abstract class ImportPasswordViewModel(
    initialState: ImportPasswordState,
    private val contentResolver: ContentResolver,
    private val importUseCase: ImportPasswordsUseCase,
    private val csvParser: CsvPasswordParser
) : BaseMvRxViewModel<ImportPasswordState>(initialState, false) {

    fun importPasswords(uri: Uri): Disposable {
        // The stream is opened on the io scheduler, off the caller's thread. Any failure,
        // including a null stream from openInputStream, ends up as Fail in import.
        return Single
            .just(uri)
            .subscribeOn(Schedulers.io())
            .map(contentResolver::openInputStream)
            .flatMapCompletable { inputStream ->
                importUseCase.importAccounts(inputStream, csvParser)
            }
            .temporize(1000, TimeUnit.MILLISECONDS)
            .execute {
                copy(import = it)
            }
    }

}
