/*
 * Declares the contract for turning an input stream into a completed password import.
 */
package gardenor.ui.import_

import io.reactivex.Completable
import java.io.InputStream

interface ImportPasswordsUseCase {

    fun importAccounts(
        inputStream: InputStream,
        parser: CsvPasswordParser
    ): Completable

}
