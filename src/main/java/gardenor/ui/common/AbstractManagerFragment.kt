/*
 * Base fragment for list-management screens that share the manager_fragment layout: a main
 * toolbar, a selection toolbar, a pull-to-refresh list inside a view flipper, and a floating
 * action button. Subclasses load data in reload, which runs on every resume and again whenever
 * connectivity flips while resumed, and they report progress through updateState. The list adapter
 * must be a SelectionAdapter, and setSelectionAdapter registers this fragment as its observer.
 * updateSelection swaps the main toolbar and button for the selection toolbar. Every view helper
 * calls requireView, so it may only run while the fragment's view exists.
 */
package gardenor.ui.common

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ViewFlipper
import androidx.annotation.CallSuper
import androidx.annotation.StyleRes
import androidx.appcompat.widget.Toolbar
import androidx.core.view.ViewCompat
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.gardenor.common.widget.NotificationToast
import com.gardenor.utility.Constants
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import gardenor.R
import gardenor.exception.hasNonNetworkCause
import gardenor.ui.BaseFragment
import gardenor.ui.settings.SettingsActivity
import gardenor.ui.webview.WebViewActivity
import gardenor.utils.NetworkObservable
import gardenor.utils.NetworkUtils
import gardenor.utils.getThemeColor
import gardenor.utils.logError
import gardenor.view.gone
import gardenor.view.setInsetsPadding
import gardenor.view.visible
import gardenor.widget.SelectionAdapter
import gardenor.widget.setDisplayedChildById

abstract class AbstractManagerFragment<T>(@StyleRes theme: Int) : BaseFragment(R.layout.manager_fragment, theme),
    SelectionAdapter.SelectionObserver {

    /**
     * LOADING shows the progress child and EMPTY shows the empty view; REFRESHING and RESULT both
     * show the list, and only REFRESHING turns the swipe spinner on.
     */
    enum class State { LOADING, REFRESHING, EMPTY, RESULT }

    // Emits only when the connection state changes
    private val networkObservable by lazy {
        // Starts as true and lives as long as the lazy value, so it carries over across pause and
        // resume. Example: readings true, false, false, true emit only false, then true.
        var lastConnected = true
        NetworkObservable.observeNetworkInfo(requireContext(), false)
            .map { it.value?.isConnected == true }
            .filter { it != lastConnected }
            .doOnNext { lastConnected = it }
    }

    /**
     * Only valid after setSelectionAdapter; if the list has no adapter, or a different kind, the
     * cast throws.
     */
    protected fun getSelectionAdapter(): SelectionAdapter<*> {
        return requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter as SelectionAdapter<*>
    }

    /**
     * The old adapter is detached first so a replaced adapter stops notifying this fragment; the
     * safe cast skips this when no adapter is set yet.
     */
    protected fun setSelectionAdapter(adapter: SelectionAdapter<*>) {
        (requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter as? SelectionAdapter<*>)?.removeSelectionObserver(this)

        adapter.addSelectionObserver(this)

        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    protected fun handleError(e: Throwable) {
        // Logs and shows a toast when hasNonNetworkCause is true or the device reports a
        // network; network errors while offline are dropped silently.
        if (e.hasNonNetworkCause() || NetworkUtils.isNetworkAvailable(requireContext())) {
            logError(e)
            NotificationToast(requireContext()).show(R.string.unknown_error)
        }
    }

    protected abstract fun reload()

    override fun onResume() {
        super.onResume()
        // The subscription is disposed at ON_PAUSE, so each resume subscribes again and
        // network-driven reloads happen only while resumed.
        networkObservable
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_PAUSE)))
            .subscribe { reload() }

        // Runs on every resume, independent of the network stream.
        reload()
    }

    protected abstract fun startSearch()

    protected fun updateState(state: State) {
        // Example: updateState(REFRESHING) starts the spinner and shows the list;
        // updateState(EMPTY) stops the spinner and flips to emptyView.
        requireView().findViewById<SwipeRefreshLayout>(R.id.pullToRefresh).isRefreshing = (state == State.REFRESHING)

        requireView().findViewById<ViewFlipper>(R.id.viewFlipper).setDisplayedChildById(
            when (state) {
                State.LOADING -> R.id.progress
                State.EMPTY -> R.id.emptyView
                else -> R.id.recyclerView
            })
    }

    protected abstract fun showHelp()


    @CallSuper
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Taking into account insets
        ViewCompat.requestApplyInsets(view)
        // Both toolbars get the same insets, and the insets are returned unconsumed.
        view.setOnApplyWindowInsetsListener { _, insets ->
            requireView().findViewById<Toolbar>(R.id.toolbar).setInsetsPadding(insets)
            requireView().findViewById<Toolbar>(R.id.toolbarSelection).setInsetsPadding(insets)
            insets
        }

        requireView().findViewById<SwipeRefreshLayout>(R.id.pullToRefresh)?.apply {
            setOnRefreshListener {
                reload()
                // The spinner is cleared right after reload starts; it stays visible only if the
                // subclass then calls updateState(REFRESHING). view is null-checked because the
                // callback may fire without a view.
                this@AbstractManagerFragment.view?.findViewById<SwipeRefreshLayout>(R.id.pullToRefresh)?.isRefreshing = false
            }
        }

        requireView().findViewById<Toolbar>(R.id.toolbar).apply {
            setOnMenuItemClickListener {
                when (it.itemId) {
                    R.id.menu_help -> showHelp()
                    R.id.menu_contact -> WebViewActivity.start(
                        requireActivity(),
                        R.string.action_feedback,
                        Constants.WEBVIEW_FEEDBACK_URL,
                        true
                    )
                    R.id.menu_sort -> (this@AbstractManagerFragment as? Sortable)?.sort()
                    R.id.menu_settings -> {
                        val context = requireActivity()
                        context.startActivity(Intent(context, SettingsActivity::class.java))
                    }
                    R.id.menu_search -> startSearch()
                    else -> return@setOnMenuItemClickListener false
                }
                return@setOnMenuItemClickListener true
            }
            menu.findItem(R.id.menu_sort).isVisible = (this@AbstractManagerFragment is Sortable)
        }
        requireView().findViewById<Toolbar>(R.id.toolbarSelection).apply {
            // The navigation icon on the selection toolbar clears the adapter's whole selection.
            setNavigationOnClickListener { getSelectionAdapter().selection.clearSelection() }
            setOnMenuItemClickListener {
                return@setOnMenuItemClickListener when (it.itemId) {
                    // Only the delete item is handled here; the subclass decides what
                    // onDeleteSelected removes.
                    R.id.menu_delete -> {
                        onDeleteSelected()
                        true
                    }
                    else -> false
                }
            }
            // Colors come from theme attributes, so the selection toolbar follows the theme passed
            // to the constructor.
            setTitleTextColor(getThemeColor(R.attr.colorOnSurface050DefaultHigh))
            setBackgroundColor(getThemeColor(R.attr.colorSurface050))
            navigationIcon?.setTint(getThemeColor(R.attr.colorOnSurface050DefaultHigh))
        }
        requireView().findViewById<FloatingActionButton>(R.id.fab).setOnClickListener { onFabClick() }
    }

    protected abstract fun onFabClick()

    /**
     * Example: positions [2, 5] hide the fab and main toolbar and show the selection toolbar
     * titled "2"; an empty collection restores the main toolbar and fab.
     */
    protected fun updateSelection(selectedPositions: Collection<Int>) {
        getSelectionAdapter().selection.setSelectedPositions(selectedPositions)

        if (selectedPositions.isEmpty()) {
            requireView().findViewById<Toolbar>(R.id.toolbar).visible()
            requireView().findViewById<FloatingActionButton>(R.id.fab).visible()
            requireView().findViewById<Toolbar>(R.id.toolbarSelection).gone()
        } else {
            requireView().findViewById<FloatingActionButton>(R.id.fab).gone()
            requireView().findViewById<Toolbar>(R.id.toolbar).gone()
            requireView().findViewById<Toolbar>(R.id.toolbarSelection).visible()
            requireView().findViewById<Toolbar>(R.id.toolbarSelection).title = selectedPositions.size.toString()
        }
    }

    /**
     * A subclass opts into the sort menu item by implementing this interface.
     */
    interface Sortable {
        fun sort()
    }

    /**
     * Called when the delete item on the selection toolbar is tapped.
     */
    abstract fun onDeleteSelected()
}
