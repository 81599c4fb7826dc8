/*
 * Reads a CSV password export, turns each parsed account into a request entry with an encoded
 * password, and sends the whole batch in a single API call along with an MD5 hex digest of the
 * bytes read. Parsing runs inside the Single's map at subscription, so a parse or encode failure
 * becomes the returned Completable's error.
 */
package gardenor.ui.import_

import io.reactivex.Completable
import io.reactivex.Single
import java.io.InputStream
import java.security.DigestInputStream
import java.security.MessageDigest
import gardenor.api.interfaces.ImportApi
import gardenor.api.model.data.ImportAccountsRequest
import gardenor.security.MessageEncoder
import gardenor.security.encodeText
import gardenor.utils.evaluate
import gardenor.utils.toHex

internal class ImportPasswordsUseCaseImpl(
    private val api: ImportApi,
    private val encoder: MessageEncoder
) : ImportPasswordsUseCase {

    override fun importAccounts(
        inputStream: InputStream,
        parser: CsvPasswordParser
    ): Completable {
        return Single
            .just(inputStream)
            .map { stream ->
                val hash = MessageDigest.getInstance("MD5")
                val digestInputStream = DigestInputStream(stream, hash)
                val accounts =
                    parser.parse(digestInputStream)
                        .map { account ->
                            ImportAccountsRequest.Account(
                                account.url.toString(),
                                account.username,
                                encoder.encodeText(account.password),
                                account.password.evaluate()
                            )
                        }
                        .toList()

                // The digest is taken only after the list is built, so it covers just the bytes
                // the parser read through the digest wrapper.
                ImportAccountsRequest(accounts, hash.digest().toHex())
            }
            .flatMapCompletable(api::importAccounts)
    }

}
