/*
 * Wires the search toolbar's views to the fragment. Each text change toggles the clear icon and
 * forwards the full text to fragment.search. The chosen-icon area opens the filter menu, and the
 * navigation button calls fragment.onBackPressed. Views are looked up on every call, and the
 * fragment is the only state held. showKeyboard queues focus and the soft keyboard after a delay.
 */
package gardenor.ui.search

import android.graphics.drawable.Drawable
import android.text.Editable
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import com.gardenor.common.utility.KeyboardUtil
import gardenor.R
import gardenor.text.SimpleTextWatcher
import gardenor.utils.findView

internal class ToolbarHelper(private val fragment: AbstractSearchFragment<*>) {


    /**
     * Clearing the field fires the watcher below, so a tap on the cross also hides the cross and
     * calls search with an empty string.
     */
    init {
        (fragment.findView(R.id.searching_mgr_toolbar_cross_delete_icon) as AppCompatImageView)
            .setOnClickListener {
                (fragment.findView(R.id.searching_mgr_toolbar_search_field) as EditText).text.clear()
            }

        (fragment.findView(R.id.searching_mgr_toolbar_search_field) as EditText)
            .addTextChangedListener(object: SimpleTextWatcher() {
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    (fragment.findView(R.id.searching_mgr_toolbar_cross_delete_icon) as AppCompatImageView)
                        .visibility = if (s.isEmpty()) View.GONE else View.VISIBLE
                }

                override fun afterTextChanged(s: Editable?) {
                    // A null Editable is sent as an empty string.
                    fragment.search(query = s?.toString().orEmpty())
                }
            })

        (fragment.findView(R.id.searching_mgr_toolbar_chosen_icon_layout) as LinearLayout)
            .setOnClickListener {
                fragment.showFilterMenu()
            }

        (fragment.findView(R.id.searching_mgr_toolbar_root_layout) as Toolbar)
            .setNavigationOnClickListener {
                fragment.onBackPressed()
            }
    }


    /**
     * The delay is in milliseconds. The method returns postDelayed's result, which is true when
     * the runnable was queued.
     */
    fun showKeyboard(delay: Long): Boolean  {
        return (fragment.findView(R.id.searching_mgr_toolbar_search_field) as EditText).postDelayed({
            (fragment.findView(R.id.searching_mgr_toolbar_search_field) as EditText).requestFocus()
            KeyboardUtil.showSoftKeyboard(
                (fragment.findView(R.id.searching_mgr_toolbar_search_field) as EditText).context,
                fragment.findView(R.id.searching_mgr_toolbar_search_field) as EditText
            )
        }, delay)
    }


    /**
     * This shows or hides the whole chosen-icon area, which also removes its tap target for the
     * filter menu.
     */
    fun setChosenIconVisible(visible: Boolean) {
        (fragment.findView(R.id.searching_mgr_toolbar_chosen_icon_layout) as LinearLayout)
            .visibility = if (visible) View.VISIBLE else View.GONE
    }


    fun setContextIcon(drawable: Drawable) {
        (fragment.findView(R.id.searching_mgr_toolbar_context_icon) as AppCompatImageView)
            .setImageDrawable(drawable)
    }


    /**
     * These are the calls ToolbarHelper makes on the fragment: search on every text change,
     * showFilterMenu on a chosen-icon tap, and onBackPressed on a navigation tap.
     */
    interface OnToolbarListener {
        fun search(query: String)
        fun showFilterMenu()
        fun onBackPressed()
    }

}
