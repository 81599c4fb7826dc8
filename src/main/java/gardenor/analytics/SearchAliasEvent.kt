/*
 * Alias search event on the alias manager; each search type maps to a label.
 */
package gardenor.analytics

import gardenor.ui.search.SearchQuery

class SearchAliasEvent(type: SearchQuery.Type, status: Event.Status) :
        Event("SearchAlias", Screen.ALIAS_MANAGER, status, "type" to when (type) {
            SearchQuery.Type.COMPANY -> "company"
            SearchQuery.Type.DATA -> "alias"
        })
