/*
 * Forwards single or batch account deletion by id to AccountRepository and returns the
 * repository's Completable as is, with no extra handling.
 */
package gardenor.ui.password.usecase

import io.reactivex.Completable
import gardenor.data.AccountRepository

class DeleteAccountUseCase(private val repository: AccountRepository){

    fun deleteAccount(id: Long) : Completable =
            repository.deleteAccount(id)

    fun deleteAccounts(ids: Set<Long>) : Completable =
            repository.deleteAccounts(ids)

}
