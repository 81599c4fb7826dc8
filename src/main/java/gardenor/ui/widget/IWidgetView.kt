package gardenor.ui.widget

import android.net.Uri
import gardenor.api.model.data.Account

/**
 * Interface to update the widget UI elements.
 */
interface IWidgetView {

  /**
   * Class containing the result of a search request.
   *
   * @property query The query used to find accounts.
   * @property items The accounts matching the [query].
   */
  data class SearchResult(val query: String, val items: List<Account>)

  /**
   * Class containing the result of an account request.
   *
   * @property name The name used to find accounts.
   * @property company The name of the company used to find accounts.
   * @property uri The uri used to find accounts; possibly `null`.
   * @property items The accounts matching the [name], [company] or [uri].
   */
  data class AccountResult(
    val name: String,
    val company: String,
    val uri: Uri?,
    val items: List<Account>,
  )

  /**
   * Indicates in UI that a search is performed.
   *
   * `true` to mark that the UI is loading, `false` to indicate it to be idle.
   */
  var loading: Boolean

  /**
   * Sets the result of a search, or `null` if there is none.
   */
  var search: Result<SearchResult>?

  /**
   * Sets the result of an account request, or `null` if there is none.
   */
  var accounts: Result<AccountResult>?
}
