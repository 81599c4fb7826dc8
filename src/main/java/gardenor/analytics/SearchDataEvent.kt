/*
 * Data search event on the data manager; each search type maps to a label.
 */
package gardenor.analytics

import gardenor.ui.search.SearchQuery

class SearchDataEvent(type: SearchQuery.Type, status: Event.Status) :
        Event("SearchData", Screen.DATA_MANAGER, status, "type" to when (type) {
            SearchQuery.Type.COMPANY -> "company"
            SearchQuery.Type.DATA -> "data"
        })
