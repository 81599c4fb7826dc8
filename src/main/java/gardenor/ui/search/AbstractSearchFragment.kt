/*
 * Base for search screens that list items of type T. onViewCreated builds the filter menu, toolbar
 * and content helpers and selects the COMPANY type, and only then asks the subclass for its
 * presenter. Typing and type changes become a SearchQuery that carries the current type and
 * cacheThenNetwork and goes to the presenter. Results come back through setResult and showState,
 * which ContentHelper turns into visibility changes and a call to the subclass's showResults. The
 * presenter is disposed in onDestroyView.
 */
package gardenor.ui.search

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import gardenor.R
import gardenor.data.cacheThenNetwork
import gardenor.ui.BaseFragment

abstract class AbstractSearchFragment<T : Any> : BaseFragment(),
        FilterMenuHelper.OnFilterMenuListener,
        ToolbarHelper.OnToolbarListener {

    enum class State {
        UNINITIALIZED,
        LOADING,
        EMPTY,
        RESULT
    }

    private var searchType = SearchQuery.Type.COMPANY

    private var result: Result<List<T>> = Result.success(listOf())
    private lateinit var presenter: SearchPresenter<T>
    private lateinit var toolbar: ToolbarHelper
    private lateinit var menu: FilterMenuHelper
    private lateinit var content: ContentHelper<T>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.activity_searching_data, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Pads the toolbar by the top system inset so it sits below the status bar, and returns
        // the insets unconsumed so child views still get them.
        view.setOnApplyWindowInsetsListener { _, insets ->
            requireView().findViewById<Toolbar>(R.id.searching_mgr_toolbar_root_layout).setPadding(0, insets.systemWindowInsetTop, 0, 0)
            insets
        }
        // menu and toolbar must exist before setSearchType runs, since it touches both;
        // ContentHelper needs the inflated view and resultAdapter.
        menu = FilterMenuHelper(this, filterMenuRes, emptyIconRes)
        toolbar = ToolbarHelper(this)
        content = ContentHelper(this, emptyIconRes)
        setSearchType(SearchQuery.Type.COMPANY)
        toolbar.showKeyboard(500)
        presenter = createPresenter()
    }

    override fun onDestroyView() {
        presenter.dispose()
        super.onDestroyView()
    }

    override fun onBackPressed() {
        requireActivity().onBackPressed()
    }

    override fun changeSearchType(type: SearchQuery.Type) {
        setSearchType(type)
        menu.setMenuVisible(false)
        toolbar.setChosenIconVisible(true)
        val forQuery = requireView().findViewById<EditText>(R.id.searching_mgr_toolbar_search_field).text.toString()
        presenter.submitQuery(SearchQuery(forQuery, type, cacheThenNetwork))
    }

    override fun showFilterMenu() {
        menu.setMenuVisible(true)
        toolbar.setChosenIconVisible(false)
    }

    /**
     * Reads menu and toolbar, so calling it before onViewCreated throws for an uninitialized
     * lateinit property.
     */
    protected fun setSearchType(searchType: SearchQuery.Type) {
        this.searchType = searchType
        menu.selectType(searchType)
        toolbar.setContextIcon(menu.getTypeIcon(searchType))
    }

    override fun onResume() {
        super.onResume()
        // ContentHelper attaches resultAdapter in onViewCreated, so the check turns on itemCount:
        // with 0 items nothing is sent, otherwise the field text is searched again.
        val rv = requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.searching_mgr_result_list)
        // Only search again if the result list has no adapter or is not empty
        if (rv.adapter != null && rv.adapter!!.itemCount == 0) {
            return
        }
        val forQuery = requireView().findViewById<EditText>(R.id.searching_mgr_toolbar_search_field).text.toString()
        search(forQuery)
    }

    /**
     * The result is stored, then passed to ContentHelper, which shows the list on success and an
     * empty list on failure.
     */
    fun setResult(result: Result<List<T>>) {
        this.result = result
        content.handleResult(result)
    }

    fun showState(state: State) {
        content.showState(state)
    }

    protected abstract val emptyIconRes: Int

    protected abstract val filterMenuRes: Int

    abstract fun createPresenter(): SearchPresenter<T>

    /**
     * Closes an open filter menu first; the query carries the type last set by setSearchType.
     */
    override fun search(query: String) {
        if (menu.isMenuVisible()) {
            menu.setMenuVisible(false)
            toolbar.setChosenIconVisible(true)
        }
        presenter.submitQuery(SearchQuery(query, searchType, cacheThenNetwork))
    }

    abstract fun showResults(results: List<T>)

    /**
     * ContentHelper reads this while onViewCreated builds it, so it must already be usable at that
     * point.
     */
    abstract val resultAdapter: RecyclerView.Adapter<*>
}
