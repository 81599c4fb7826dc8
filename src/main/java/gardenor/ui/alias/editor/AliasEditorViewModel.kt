/*
 * Backs the alias editor screen with MvRx state: initialState rebuilds id, company and url from
 * the arguments bundle that createArguments writes, and construction starts loading company
 * suggestions into the state. The change handlers only copy edited values into state, while onSave
 * reads the current state and runs either an update or a create request, recording the request's
 * progress in onUpdate or onCreate. After a successful create the new id is stored, so a later
 * onSave updates that alias instead of creating another.
 */
package gardenor.ui.alias.editor

import android.net.Uri
import android.os.Bundle
import com.airbnb.mvrx.MvRxViewModelFactory
import com.airbnb.mvrx.Success
import com.airbnb.mvrx.ViewModelContext
import gardenor.di.Injectable
import gardenor.ui.MvRxViewModel
import gardenor.ui.getInitialArgs
import gardenor.ui.alias.usecase.CreateAliasUseCase
import gardenor.ui.alias.usecase.UpdateAliasUseCase
import gardenor.ui.common.usecase.GetAliasCompanySuggestions

class AliasEditorViewModel(
    initialState: GenerateAliasState,
    private val createAliasUseCase: CreateAliasUseCase,
    private val updateAliasUseCase: UpdateAliasUseCase,
    companySuggestions: GetAliasCompanySuggestions
) : MvRxViewModel<GenerateAliasState>(initialState) {

    init {
        // Runs once per view model; execute copies each async status, loading and then success or
        // failure, into suggestions.
        companySuggestions.getSuggestions().execute {
            copy(suggestions = it)
        }
    }

    fun onSave() {
        withState {
            // A blank company, including whitespace only, throws IllegalArgumentException and no
            // request is made.
            require(it.company.isNotBlank())
            // A positive id marks an existing alias, e.g. id 7 calls update(7, company, url); id
            // 0, the default, goes to create.
            if (it.id > 0L) {
                updateAliasUseCase.update(it.id, it.company, it.url).execute {
                    copy(
                        onUpdate = it
                    )
                }
            } else {
                createAliasUseCase.create(it.company, it.url).execute {
                    // Keeping the returned id on success makes the next save take the update
                    // branch; loading and failure only change onCreate.
                    if (it is Success) {
                        copy(onCreate = it, id = it.invoke().id)
                    } else {
                        copy(onCreate = it)
                    }
                }
            }
        }
    }

    fun onCompanyChanged(company: String) {
        setState {
            copy(company = company)
        }
    }

    /**
     * Both values change in a single reducer rather than two separate state updates.
     */
    fun onCompanyAndUrlChanged(company: String, url: Uri?) {
        setState {
            copy(company = company, url = url)
        }
    }

    fun onUrlChanged(url: Uri) {
        setState {
            copy(url = url)
        }
    }

    companion object: MvRxViewModelFactory<AliasEditorViewModel, GenerateAliasState>, Injectable {
        override fun initialState(viewModelContext: ViewModelContext): GenerateAliasState? {
            // Missing initial arguments give a null state here.
            return viewModelContext.getInitialArgs()?.run {
                GenerateAliasState(getId(this), getCompany(this), getUrl(this))
            }
        }

        // Each dependency is looked up in the injectable's scope first, then in the root scope.
        override fun create(
            viewModelContext: ViewModelContext,
            state: GenerateAliasState
        ): AliasEditorViewModel? {
            return AliasEditorViewModel(
                state,
                scope.get<CreateAliasUseCase?>(CreateAliasUseCase::class, null, null)
                    ?: koin.rootScope.get(CreateAliasUseCase::class, null, null),
                scope.get<UpdateAliasUseCase?>(UpdateAliasUseCase::class, null, null)
                    ?: koin.rootScope.get(UpdateAliasUseCase::class, null, null),
                scope.get<GetAliasCompanySuggestions?>(GetAliasCompanySuggestions::class, null, null)
                    ?: koin.rootScope.get(GetAliasCompanySuggestions::class, null, null)
            )
        }

        private fun getId(bundle: Bundle) = bundle.getLong("id")
        private fun putId(bundle: Bundle, id: Long) {
            bundle.putLong("id", id)
        }

        private fun getCompany(bundle: Bundle) = bundle.getString("company")
        private fun putCompany(bundle: Bundle, company: String) {
            bundle.putString("company", company)
        }

        private fun getUrl(bundle: Bundle): Uri? = bundle.getParcelable("url")
        private fun putUrl(bundle: Bundle, url: Uri?) {
            bundle.putParcelable("url", url)
        }

        /**
         * Writes the id, company and url keys that initialState reads back.
         */
        fun createArguments(id: Long, company: String, url: Uri?): Bundle {
            val args = Bundle()
            putId(args, id)
            putCompany(args, company)
            putUrl(args, url)
            return args
        }
    }
}
