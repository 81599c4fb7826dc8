/*
 * Registers the use cases for the session scope in Koin, so they exist only while a scope created
 * with the session qualifier is open. Each `scoped` block builds its object on the first request
 * in a given scope instance and then hands back that same object for the rest of the scope's life.
 * Constructor arguments come from `get()`, which Koin resolves by the parameter's type from this
 * scope or from definitions in other loaded modules. Several use cases are registered under an
 * interface type, so callers must ask for the interface. The upload definition reads the current
 * `Session`, so a user must be set before it is first requested.
 */
package gardenor.di.modules

import org.koin.dsl.module
import gardenor.api.Session
import gardenor.di.Scopes
import gardenor.ui.alias.manager.usecase.GetAliasManagerModelUseCase
import gardenor.ui.alias.preview.usecases.UpdateAliasStatusUseCase
import gardenor.ui.alias.preview.usecases.UpdateSenderStatusUseCase
import gardenor.ui.alias.usecase.CreateAliasUseCase
import gardenor.ui.alias.usecase.DeleteAliasUseCase
import gardenor.ui.alias.usecase.GetAliasUseCase
import gardenor.ui.alias.usecase.GetLinkedAliasUseCase
import gardenor.ui.alias.usecase.UpdateAliasUseCase
import gardenor.ui.common.usecase.GetAccountCompanySuggestions
import gardenor.ui.common.usecase.GetAliasCompanySuggestions
import gardenor.ui.common.usecase.GetCompanySuggestions
import gardenor.ui.common.usecase.GetDataCompanySuggestions
import gardenor.ui.dashboard.usecase.GetDashboardDataUseCase
import gardenor.ui.dashboard.usecase.GetDashboardSummaryUseCase
import gardenor.ui.dashboard.usecase.GetDataCountUseCase
import gardenor.ui.dashboard.usecase.GetDigitalFootprintUseCase
import gardenor.ui.dashboard.usecase.GetMostActiveAliasUseCase
import gardenor.ui.data.usecase.CreateNewDataUsecase
import gardenor.ui.data.usecase.DeleteDataForCompanyUseCase
import gardenor.ui.data.usecase.GetCompaniesWithDataUseCase
import gardenor.ui.data.usecase.UpdateDataUsecase
import gardenor.ui.import_.ImportPasswordsUseCase
import gardenor.ui.import_.ImportPasswordsUseCaseImpl
import gardenor.ui.lockscreen.GetMessageDecoderUsecase
import gardenor.ui.lockscreen.VerifyMasterPasswordUsecase
import gardenor.ui.password.usecase.CreateAccountUseCase
import gardenor.ui.password.usecase.DeleteAccountUseCase
import gardenor.ui.password.usecase.GetAccountsUseCase
import gardenor.ui.password.usecase.UpdateAccountUseCase
import gardenor.ui.register.usecase.GenerateKeyUseCase
import gardenor.ui.register.usecase.GenerateKeyUseCaseV3
import gardenor.ui.register.usecase.GetKeyStoreUseCase
import gardenor.ui.register.usecase.GetKeyStoreUseCaseImpl
import gardenor.ui.register.usecase.SplittedUploadKeyStoreUseCase
import gardenor.ui.register.usecase.UploadKeyStoreUseCase
import gardenor.ui.widget.usecase.GetAccountsFromAppInfo

/**
 * Every `get()` below needs a matching definition in some loaded module; if one is missing, Koin
 * throws when that use case is first resolved, not when the module loads.
 */
val usecasesModule = module {


    // Closing the scope drops every instance cached here, so a new session scope builds new use
    // cases rather than reusing the previous session's objects.
    scope(Scopes.sessionQualifier) {


        // `scoped` rather than `factory` means repeated injections within one scope share this
        // instance and any state it holds.
        scoped {
            GetCompanySuggestions(repository = get())
        }

        // getCompanySuggestions resolves to the GetCompanySuggestions scoped above, so both share one
        // instance per scope. Koin resolves lazily, so declaration order here does not matter.
        scoped {
            GetAccountCompanySuggestions(
                getCompanySuggestions = get(),
                getAccounts = get()
            )
        }

        scoped {
            GetDataCompanySuggestions(
                getCompanySuggestions = get(),
                repository = get()
            )
        }

        scoped {
            GetAliasCompanySuggestions(
                getCompanySuggestions = get(),
                repository = get()
            )
        }

        scoped {
            // A positional `get()` infers the wanted type from the constructor parameter, so
            // changing that parameter's type changes which definition is looked up.
            GetDashboardSummaryUseCase(get())
        }

        scoped {
            GetDashboardDataUseCase(get())
        }

        scoped {
            GetDigitalFootprintUseCase(get())
        }

        scoped {
            GetDataCountUseCase(get())
        }

        scoped {
            GetAliasManagerModelUseCase(repository = get())
        }

        scoped {
            CreateAliasUseCase(repository = get())
        }

        scoped {
            GetAliasUseCase(repository = get())
        }

        scoped {
            DeleteAliasUseCase(repository = get())
        }

        scoped {
            UpdateAliasUseCase(repository = get())
        }

        scoped {
            GetLinkedAliasUseCase(repository = get())
        }

        scoped {
            GetMostActiveAliasUseCase(repository = get())
        }

        scoped {
            UpdateAliasStatusUseCase(repository = get())
        }

        scoped {
            UpdateSenderStatusUseCase(repository = get())
        }

        scoped {
            CreateAccountUseCase(repository = get())
        }

        scoped {
            DeleteAccountUseCase(repository = get())
        }

        scoped {
            UpdateAccountUseCase(repository = get())
        }

        scoped {
            GetAccountsUseCase(repository = get())
        }

        scoped {
            // This is the only definition here that asks for four dependencies, including a
            // `Context`, which must be registered too or resolution fails.
            GetAccountsFromAppInfo(
                context = get(),
                companyRepository = get(),
                androidRepository = get(),
                accountRepository = get()
            )
        }

        scoped {
            CreateNewDataUsecase(
                repository = get(),
                encoder = get(),
                analytics = get()
            )
        }

        scoped {
            UpdateDataUsecase(
                repository = get(),
                encoder = get()
            )
        }

        scoped {
            DeleteDataForCompanyUseCase(repository = get())
        }

        scoped {
            GetCompaniesWithDataUseCase(repository = get())
        }

        scoped {
            // How far `decoderCache` is shared depends on its own definition; within this scope,
            // this use case is created once.
            GetMessageDecoderUsecase(
                cryptoManager = get(),
                decoderCache = get()
            )
        }

        scoped {
            // Receives the same scoped `GetMessageDecoderUsecase` instance that any other consumer
            // in this scope gets.
            VerifyMasterPasswordUsecase(messageDecoderUsecase = get())
        }

        // The explicit type argument registers the definition under `GetKeyStoreUseCase` only, so
        // `get<GetKeyStoreUseCaseImpl>()` would not find it.
        scoped<GetKeyStoreUseCase> {
            GetKeyStoreUseCaseImpl(keyStoreHelper = get())
        }

        scoped<ImportPasswordsUseCase> {
            ImportPasswordsUseCaseImpl(
                api = get(),
                encoder = get()
            )
        }

        scoped<GenerateKeyUseCase> {
            // Consumers ask for `GenerateKeyUseCase`; replacing `GenerateKeyUseCaseV3` here
            // changes the implementation for every one of them without touching call sites.
            GenerateKeyUseCaseV3()
        }

        scoped<UploadKeyStoreUseCase> {
            // Resolution happens when this use case is first requested, not when the scope opens.
            val session = get<Session>()
            // `session.user!!` throws if no user is set at first resolution. The user read then is
            // passed in, and the cached instance keeps it for the rest of the scope.
            SplittedUploadKeyStoreUseCase(user = session.user!!, keyStoreHelper = get())
        }
    }

}
