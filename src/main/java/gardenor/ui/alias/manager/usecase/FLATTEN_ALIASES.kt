/*
 * Turns a stream of companies, each holding its aliases, into a stream with one model per alias,
 * and is applied to a reactive chain through compose.
 */
package gardenor.ui.alias.manager.usecase

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer

import gardenor.api.model.data.CompanyAliases
import gardenor.ui.alias.manager.AliasManagerModel

/** Flattens the given companies list by returning a [AliasManagerModel] for each [Alias] found in the given companies **/
internal object FLATTEN_ALIASES : ObservableTransformer<CompanyAliases, AliasManagerModel> {

    /**
     * Each model takes the primary, blocked, senders and received values from its alias and keeps
     * a reference to the owning company, so a company with an empty alias list emits no model.
     */
    override fun apply(companies: Observable<CompanyAliases>): ObservableSource<AliasManagerModel> =
        companies.flatMap { company ->
            Observable.fromIterable(company.aliases)
                .map { model ->
                    AliasManagerModel(
                        alias = model,
                        company = company,
                        isPrimary = model.isPrimary,
                        isBlocked = model.isBlocked,
                        senders = model.senders,
                        received = model.received
                    )
                }
        }
}
