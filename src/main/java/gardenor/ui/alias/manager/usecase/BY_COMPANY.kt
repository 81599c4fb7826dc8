/*
 * Compares two alias models by their company names, ignoring letter case, and serves as the
 * default sort order for alias lists.
 */
package gardenor.ui.alias.manager.usecase

import java.util.Comparator

import gardenor.ui.alias.manager.AliasManagerModel

/** Sorts the given [AliasManagerModel]'s by their [AliasManagerModel.company] **/
object BY_COMPANY : Comparator<AliasManagerModel> {
    override fun compare(a: AliasManagerModel?, b: AliasManagerModel?) =
        String.CASE_INSENSITIVE_ORDER.compare(a?.company?.name, b?.company?.name)
}
