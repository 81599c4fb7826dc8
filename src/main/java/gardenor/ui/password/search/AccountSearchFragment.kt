/*
 * Fills in the account-specific parts of the generic search screen: an empty-state icon, a filter
 * menu label, a result adapter and a presenter. showResults casts resultAdapter back to
 * AccountAdapter, which always succeeds because the lazy initializer builds nothing else. Tapping
 * a result opens AccountPreviewActivity for that account, and list items cannot be selected.
 */
package gardenor.ui.password.search

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import gardenor.R
import gardenor.api.model.data.Account
import gardenor.ui.password.AccountAdapter
import gardenor.ui.password.editor.AccountPreviewActivity
import gardenor.ui.search.AbstractSearchFragment
import gardenor.utils.ImageLoader

class AccountSearchFragment : AbstractSearchFragment<Account>() {
    /**
     * @property emptyIconRes Int
     */
    override val emptyIconRes: Int = R.drawable.ic_account
    /**
     * @property filterMenuRes Int
     */
    override val filterMenuRes: Int = R.string.search_userID
    /**
     * @property resultAdapter RecyclerView.Adapter<*>
     */
    override val resultAdapter: RecyclerView.Adapter<*>
            by lazy {
                // Built lazily, on first access, because requireContext throws until the fragment
                // is attached. Deferring it lets the property be declared before a context exists.
                AccountAdapter(
                        context = this.requireContext(),
                        imageLoader = ImageLoader(this),
                        layoutResId = R.layout.account_list_item,
                        isSelectable = false,
                        listener = object : AccountAdapter.ItemClickListener {
                            override fun onItemClick(account: Account, position: Int) {
                                // Runs only on a user tap, so the fragment is attached and
                                // requireContext has a context to return.
                                AccountPreviewActivity.start(context = requireContext(), account = account)
                            }
                        })
            }

    /**
     * @param view View
     * @param savedInstanceState Bundle?
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view passed in must contain this id; otherwise the lookup has no TextView to set the
        // accessibility text on. The text is replaced so screen readers announce a user-ID search.
        view.findViewById<TextView>(R.id.searching_mgr_menu_data_text_item).contentDescription =
                getString(R.string.a11y_passwordmanager_search_userid)
    }

    /**
     * @param results List<Account>
     */
    override fun showResults(results: List<Account>) {
        (resultAdapter as AccountAdapter).items = results
    }

    /**
     * @return AccountSearchPresenter
     */
    override fun createPresenter(): AccountSearchPresenter =
            AccountSearchPresenter(context = requireContext(), view = this)

}
