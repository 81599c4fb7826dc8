/*
 * Holds the MvRx state for the alias preview screen. The companion builds the first state from a
 * serializable DTO that is stored in the Bundle under "mvrx:arg", and it gets each use case from
 * the Koin scope or the root scope. Each action runs a use-case stream through execute. Its
 * reducer then turns Loading, Success or Fail into fields of AliasPreviewState. Block toggles
 * change the state optimistically, before the result arrives.
 */
package gardenor.ui.alias.preview

import android.os.Bundle
import com.airbnb.mvrx.Fail
import com.airbnb.mvrx.Loading
import com.airbnb.mvrx.MvRxViewModelFactory
import com.airbnb.mvrx.Success
import com.airbnb.mvrx.Uninitialized
import com.airbnb.mvrx.ViewModelContext
import io.reactivex.disposables.Disposable
import java.io.Serializable
import gardenor.api.model.data.AliasInterface
import gardenor.api.model.data.BigAlias
import gardenor.api.model.data.CompanyInterface
import gardenor.api.model.data.NewAlias
import gardenor.api.model.data.SenderInterface
import gardenor.di.Injectable
import gardenor.ui.MvRxViewModel
import gardenor.ui.alias.manager.AliasManagerModel
import gardenor.ui.alias.preview.usecases.UpdateAliasStatusUseCase
import gardenor.ui.alias.preview.usecases.UpdateSenderStatusUseCase
import gardenor.ui.alias.usecase.DeleteAliasUseCase
import gardenor.ui.alias.usecase.GetAliasUseCase
import gardenor.ui.alias.usecase.GetLinkedAliasUseCase

class AliasPreviewViewModel(
    private val initialState: AliasPreviewState,
    private val getAlias: GetAliasUseCase,
    private val updateAlias: UpdateAliasStatusUseCase,
    private val updateSender: UpdateSenderStatusUseCase,
    private val deleteAlias: DeleteAliasUseCase,
    private val getLinkedAlias: GetLinkedAliasUseCase
) : MvRxViewModel<AliasPreviewState>(initialState) {

    /**
     * Looks up aliases linked to the current alias and stores the result in linked.
     */
    fun onCheckLinkedAlias() = withState {
        getLinkedAlias.getLinkedAliases(it.alias.id)
            .execute { copy(linked = it) }
    }

    /**
     * On Success, linked is also reset to Uninitialized so that an earlier linked-alias result is
     * not kept for a deleted alias. An Uninitialized emission reaches the else branch and throws.
     */
    fun onDeleteClicked() = withState { s ->
        deleteAlias.deleteById(s.alias.id, true)
            .execute {
                when (it) {
                    is Success -> copy(deleteAlias = Success(Unit), linked = Uninitialized)
                    is Loading -> copy(deleteAlias = Loading())
                    is Fail -> copy(deleteAlias = Fail(it.error))
                    else -> throw IllegalArgumentException("$it")
                }
            }
    }

    /**
     * Reads the id from initialState, not the current state, so this always reloads the alias the
     * screen was opened with. The returned Disposable lets the caller cancel the reload. On
     * Success, the fetched BigAlias is converted with the companion's toAlias.
     */
    fun refresh(): Disposable = getAlias.getAlias(initialState.alias.id).execute {
        when (it) {
            is Success -> copy(alias = it.invoke().toAlias(), refresh = Success(Unit))
            is Loading -> copy(refresh = Loading())
            is Fail -> copy(refresh = Fail(it.error))
            else -> throw IllegalArgumentException("$it")

        }
    }

    /**
     * The old isBlocked and senders are captured before the call so that a failure restores them.
     * For example, with isBlocked false and value true, Loading sets isBlocked to true and marks
     * every sender as blocked. Fail then puts back false and the original list.
     */
    fun onAliasUpdate(value: Boolean) = withState { s ->
        val isBlocked = s.isBlocked
        val senders = s.senders

        updateAlias.updateStatus(s.alias.id, value).execute { async ->
            // Do an optimistic update
            val (newBlocked, senderList) = when (async) {
                is Success, is Loading -> value to this.senders.map { it.copy(isBlocked = value) }
                else -> isBlocked to senders
            }
            copy(isBlocked = newBlocked, senders = senderList, updateAlias = async)
        }
    }

    /**
     * Only the sender with a matching senderId changes. Success or Loading sets it to value, and
     * any other state sets it to !value. For example, requesting true and failing leaves that
     * sender at false.
     */
    fun onSenderUpdate(senderId: Long, value: Boolean) {
        updateSender.updateStatus(senderId, value).execute { async ->
            // Do an optimistic update
            val newValue = if (async is Success || async is Loading) value else !value
            val senderList = senders.map { if (it.senderId == senderId) it.copy(isBlocked = newValue) else it }
            copy(senders = senderList, updateSender = async)
        }
    }

    companion object : MvRxViewModelFactory<AliasPreviewViewModel, AliasPreviewState>, Injectable {
        /**
         * For each use case, scope.getOrNull() is tried first and the Koin root scope is the
         * fallback.
         */
        override fun create(viewModelContext: ViewModelContext, state: AliasPreviewState): AliasPreviewViewModel? {
            return AliasPreviewViewModel(
                initialState = state,
                getAlias = scope.getOrNull() ?: koin.rootScope.get(),
                updateAlias = scope.getOrNull() ?: koin.rootScope.get(),
                updateSender = scope.getOrNull() ?: koin.rootScope.get(),
                deleteAlias = scope.getOrNull() ?: koin.rootScope.get(),
                getLinkedAlias = scope.getOrNull() ?: koin.rootScope.get()
            )
        }

        @JvmStatic
        override fun initialState(viewModelContext: ViewModelContext): AliasPreviewState? {
            // args must be the DTO that createArguments wrote. Null args throw
            // IllegalStateException from checkNotNull, and any other type throws
            // ClassCastException.
            val dto = checkNotNull(viewModelContext.args) as DTO
            return AliasPreviewState(
                alias = dto.alias,
                isBlocked = dto.isBlocked,
                senders = dto.senders
            )
        }

        fun createArguments(alias: NewAlias): Bundle {
            return Bundle().apply {
                // A new alias starts unblocked, with no senders.
                putSerializable("mvrx:arg", DTO(alias.toAlias(), false, emptyList()))
            }
        }

        fun createArguments(model: AliasManagerModel): Bundle {
            return Bundle().apply {
                putSerializable("mvrx:arg", model.toDto())
            }
        }

        private fun CompanyInterface.toCompany() = Company(id, name, host, url)

        /**
         * The company and received count come from the caller. toDto supplies the model's own
         * values.
         */
        private fun AliasInterface.toAlias(ci: CompanyInterface, received: Int) = Alias(id, email, isEditable, date, ci.toCompany(), received)

        /**
         * A NewAlias always gets a received count of 0.
         */
        private fun NewAlias.toAlias() = Alias(id, email, isEditable, date, company.toCompany(), 0)

        private fun BigAlias.toAlias() = Alias(id, email, isEditable, date, company.toCompany(), received)

        private fun SenderInterface.toSender() = Sender(id, remoteFrom, remoteHost, isBlocked, count)

        private fun AliasManagerModel.toDto(): DTO {
            return DTO(
                alias = toAlias(company, received),
                isBlocked = isBlocked,
                senders = senders.map { it.toSender() }
            )
        }

        /**
         * Must be Serializable to go through putSerializable, and so must the Alias and Sender it
         * holds.
         */
        private data class DTO(val alias: Alias, val isBlocked: Boolean, val senders: List<Sender>) : Serializable
    }
}
