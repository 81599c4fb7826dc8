/*
 * Shows alias search results on the shared search screen. It supplies an alias adapter, an
 * empty-state icon and a presenter bound to this fragment. The base class passes each result list
 * to showResults, which replaces the adapter's aliases.
 */
package gardenor.ui.alias.search

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import gardenor.R
import gardenor.ui.alias.manager.AliasManagerAdapter
import gardenor.ui.alias.manager.AliasManagerModel
import gardenor.ui.search.AbstractSearchFragment
import gardenor.utils.ImageLoader

class AliasSearchFragment : AbstractSearchFragment<AliasManagerModel>(){

    private  val titleResId = R.string.search_alias

    private val iconResId = R.drawable.ic_alias

    /**
     * Created on first access, so resultAdapter and showResults always use the same adapter
     * instance.
     */
    private val adapter: AliasManagerAdapter by lazy { AliasManagerAdapter(ImageLoader(this)) }

    override val resultAdapter: RecyclerView.Adapter<*>  get() = adapter

    override fun showResults(list: List<AliasManagerModel>) { adapter.aliases = list }

    override fun createPresenter(): AliasSearchPresenter = AliasSearchPresenter(requireContext(), this)

    override val emptyIconRes: Int = iconResId

    override val filterMenuRes: Int = titleResId

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs after super so the inherited layout exists; only the accessibility description of
        // the menu text is changed here.
        requireView().findViewById<TextView>(R.id.searching_mgr_menu_data_text_item).setContentDescription(getString(R.string.a11y_aliasmanager_search_alias))
    }

}
