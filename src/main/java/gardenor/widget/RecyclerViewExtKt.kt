package gardenor.widget

import androidx.recyclerview.widget.RecyclerView
import gardenor.view.getLastChild

/**
 * True when the list can scroll in either direction; false when all content fits.
 */
fun RecyclerView.isScrollable() = canScrollVertically(1) || canScrollVertically(-1)

/**
 * Returns the adapter position of the child found by [getLastChild], or
 * [RecyclerView.NO_POSITION] when there is none.
 */
fun RecyclerView.getCenterItemPosition(): Int {
    val view = getLastChild()
    return if (view != null) {
        getChildAdapterPosition(view)
    } else {
        RecyclerView.NO_POSITION
    }
}
