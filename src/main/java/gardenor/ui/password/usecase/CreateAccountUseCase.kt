/*
 * Passes a NewAccountRequest straight to AccountRepository.createAccount and returns its
 * Single<Account> unchanged, adding no logic of its own.
 */
package gardenor.ui.password.usecase

import io.reactivex.Single
import gardenor.api.model.data.Account
import gardenor.api.model.data.NewAccountRequest
import gardenor.data.AccountRepository

class CreateAccountUseCase(private val repository: AccountRepository){

    fun createAccount(request: NewAccountRequest) : Single<Account> =
            repository.createAccount(request)

}
