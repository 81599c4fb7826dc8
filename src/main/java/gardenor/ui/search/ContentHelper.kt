/*
 * Switches the search screen between its empty view, result list and progress bar, and forwards
 * result lists to the fragment. It is built in the fragment's onViewCreated because every member
 * looks views up through requireView(). The init block sets up the empty-state icon and texts and
 * attaches the fragment's resultAdapter. showState and handleResult are independent: handling a
 * result changes no visibility.
 */
package gardenor.ui.search

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import gardenor.R

internal class ContentHelper<T : Any>(
        private val fragment: AbstractSearchFragment<T>,
        @DrawableRes iconRes: Int
) {

    /**
     * Configures the empty view once; showState later only toggles its visibility, so the icon and
     * texts set here are what the EMPTY state displays.
     */
    init {
        fragment.requireView().findViewById<AppCompatImageView>(R.id.state_icon).setImageResource(iconRes)
        fragment.requireView().findViewById<LinearLayout>(R.id.data_help_layout).visibility = View.GONE
        fragment.requireView().findViewById<TextView>(R.id.data_state_title).text = fragment.getString(R.string.mgr_no_search_result_title)
        fragment.requireView().findViewById<TextView>(R.id.data_explanation).text = fragment.getString(R.string.mgr_no_search_result_explanation)
        fragment.requireView().findViewById<RecyclerView>(R.id.searching_mgr_result_list).adapter = fragment.resultAdapter
    }

    fun showState(state: AbstractSearchFragment.State) {
        when (state) {
            AbstractSearchFragment.State.EMPTY -> {
                fragment.requireView().findViewById<View>(R.id.emptyView).visibility = View.VISIBLE
                // Announces the title text set in init to accessibility services.
                fragment.requireView().findViewById<View>(R.id.emptyView)
                        .announceForAccessibility(fragment.requireView().findViewById<TextView>(R.id.data_state_title).text)
                // INVISIBLE, unlike GONE, keeps the space these views take in the layout.
                fragment.requireView().findViewById<View>(R.id.searching_mgr_result_layout).visibility = View.INVISIBLE
                fragment.requireView().findViewById<RecyclerView>(R.id.searching_mgr_result_list).visibility = View.INVISIBLE
                fragment.requireView().findViewById<ProgressBar>(R.id.searching_mgr_progress).visibility = View.GONE
            }
            // Only the empty view and progress bar change, so a list shown before stays visible
            // while the progress bar shows.
            AbstractSearchFragment.State.LOADING -> {
                fragment.requireView().findViewById<View>(R.id.emptyView).visibility = View.GONE
                fragment.requireView().findViewById<ProgressBar>(R.id.searching_mgr_progress).visibility = View.VISIBLE
            }
            AbstractSearchFragment.State.RESULT -> {
                fragment.requireView().findViewById<View>(R.id.emptyView).visibility = View.GONE
                fragment.requireView().findViewById<View>(R.id.searching_mgr_result_layout).visibility = View.VISIBLE
                fragment.requireView().findViewById<RecyclerView>(R.id.searching_mgr_result_list).visibility = View.VISIBLE
                fragment.requireView().findViewById<ProgressBar>(R.id.searching_mgr_progress).visibility = View.GONE
            }
            AbstractSearchFragment.State.UNINITIALIZED -> {
                fragment.requireView().findViewById<View>(R.id.emptyView).visibility = View.GONE
                fragment.requireView().findViewById<View>(R.id.searching_mgr_result_layout).visibility = View.INVISIBLE
                fragment.requireView().findViewById<RecyclerView>(R.id.searching_mgr_result_list).visibility = View.INVISIBLE
                fragment.requireView().findViewById<ProgressBar>(R.id.searching_mgr_progress).visibility = View.GONE
            }
        }
    }

    /**
     * A Result is either success or failure, so exactly one branch runs; for example, a failure
     * renders an empty list with count 0. The returned value is the input unchanged.
     */
    fun handleResult(result: Result<List<T>>): Any {
        if (result.isSuccess) {
            showResults(result.getOrThrow())
        }
        if (result.exceptionOrNull() != null) {
            showResults(listOf<T>())
        }
        return result
    }

    fun showResults(results: List<T>) {
        // The count label gets the list size as text, e.g. 3 items show "3".
        fragment.requireView().findViewById<TextView>(R.id.searching_mgr_result_num).text = Integer.toString(results.size)
        fragment.showResults(results)
    }

}
