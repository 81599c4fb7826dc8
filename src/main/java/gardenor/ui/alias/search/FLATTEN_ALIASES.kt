/*
 * Expands each company's alias list into one AliasManagerModel per alias, paired with its company.
 */
package gardenor.ui.alias.search

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer
import gardenor.api.model.data.CompanyAliases
import gardenor.ui.alias.manager.AliasManagerModel

internal object FLATTEN_ALIASES : ObservableTransformer<CompanyAliases, AliasManagerModel> {
    override fun apply(companies: Observable<CompanyAliases>): ObservableSource<AliasManagerModel> =
        companies.flatMap { company ->
            Observable.fromIterable(company.aliases).map {
                // The model keeps the alias itself, its primary and blocked flags, its senders and
                // its received count. A company with an empty alias list emits nothing.
                AliasManagerModel(
                    it,
                    company,
                    it.isPrimary,
                    it.isBlocked,
                    it.senders,
                    it.received
                )
            }
        }
}
