/*
 * Password search event; the exhaustive when gives each SearchQuery.Type its "type" label.
 */
package gardenor.analytics

import gardenor.ui.search.SearchQuery

class SearchAccountEvent(type: SearchQuery.Type, screen: Screen, status: Event.Status) :
        Event("SearchPassword", screen, status, "type" to when (type) {
            SearchQuery.Type.COMPANY -> "company"
            SearchQuery.Type.DATA -> "user ID"
        })
