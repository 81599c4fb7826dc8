package gardenor.widget

import androidx.recyclerview.widget.RecyclerView
import gardenor.view.lastChild

/**
 * True when the list can scroll in either direction; false when all content fits.
 */
fun RecyclerView.isScrollable() = canScrollVertically(1) || canScrollVertically(-1)

/**
 * Returns the adapter position of the child found by [lastChild], or
 * [RecyclerView.NO_POSITION] when there is none.
 */
fun RecyclerView.getCenterItemPosition(): Int {
    val view = lastChild
    return if (view != null) {
        getChildAdapterPosition(view)
    } else {
        RecyclerView.NO_POSITION
    }
}
