/*
 * Holds one search request: its text, the category Type with its string label, and the cache
 * policy.
 */
package gardenor.ui.search

import gardenor.data.CachePolicy

data class SearchQuery(

    val text: String,

    val type: Type,

    val cache: CachePolicy

) {



     enum class Type(val type: String) {

          COMPANY("Company"), DATA("data")

     }

}
