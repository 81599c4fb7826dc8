/*
 * Sends an AccountUpdateRequest for the given account id to AccountRepository and hands back its
 * Single<Account> untouched, adding no behavior.
 */
package gardenor.ui.password.usecase

import io.reactivex.Single
import gardenor.api.model.data.Account
import gardenor.api.model.data.AccountUpdateRequest
import gardenor.data.AccountRepository

class UpdateAccountUseCase(private val repository: AccountRepository){

    fun updateAccount(id: Long, request: AccountUpdateRequest) : Single<Account> =
            repository.updateAccount(id, request)

}
