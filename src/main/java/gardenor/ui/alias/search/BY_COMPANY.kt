/*
 * Orders alias models by company name, ignoring letter case.
 */
package gardenor.ui.alias.search

import gardenor.ui.alias.manager.AliasManagerModel

internal object BY_COMPANY : Comparator<AliasManagerModel> {
    override fun compare(it: AliasManagerModel?, other: AliasManagerModel?) =
        String.CASE_INSENSITIVE_ORDER.compare(it?.company?.name, other?.company?.name)
}
