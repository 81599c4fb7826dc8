/*
 * Supplies the company search screen's specifics to AbstractSearchFragment: an empty-state icon, a
 * filter menu string, a DataSearchPresenter tied to this fragment, and a DataManagerAdapter. Each
 * list of companies passed to showResults replaces the adapter's contents. Once the view exists,
 * the fragment also sets an accessibility description on the data menu item.
 */
package gardenor.ui.data.search

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import gardenor.R
import gardenor.api.model.data.Company
import gardenor.ui.data.DataManagerAdapter
import gardenor.ui.search.AbstractSearchFragment
import gardenor.utils.ImageLoader

class DataSearchFragment :
    AbstractSearchFragment<Company>() {

    override val emptyIconRes: Int = R.drawable.ic_data

    override val filterMenuRes: Int = R.string.search_data

    /**
     * Uses requireContext, so this must only be called while the fragment is attached.
     */
    override fun createPresenter() =
        DataSearchPresenter(
            requireContext(),
            this
        )

    /**
     * Kept as its concrete type so that showResults can set companies on it.
     */
    private val adapter = DataManagerAdapter(ImageLoader(this))
    /**
     * Same instance as adapter, so setting companies in showResults changes what the list shows.
     */
    override val resultAdapter: RecyclerView.Adapter<*> = adapter

    /**
     * Each call assigns the whole result list rather than appending to it.
     */
    override fun showResults(results: List<Company>) {
        adapter.companies = results
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // requireView is valid here because super.onViewCreated has already run with the created
        // view.
        val dataTextView: TextView =
            requireView().findViewById(R.id.searching_mgr_menu_data_text_item)
        dataTextView.contentDescription = getString(R.string.a11y_datamanager_search_data)
    }
}
