/*
 * A swipeable list row that hides edit and delete views. A swipe snaps either open or closed. When
 * the row settles fully open, it runs the action of whichever view is visible. Actions are
 * optional and set through chainable setters.
 */
package gardenor.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import gardenor.R
import gardenor.view.isVisible
import gardenor.widget.HorizontalSwipeLayout
import kotlin.LazyThreadSafetyMode.NONE
import kotlin.math.abs

class WidgetListItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : HorizontalSwipeLayout(context, attrs, defStyleAttr) {

    /**
     * Looked up lazily on first use, without synchronization.
     */
    private val deleteView by lazy(NONE) { findViewById<View>(R.id.delete) }
    private val editView by lazy(NONE) { findViewById<View>(R.id.edit) }
    private var deleteAction: (() -> Unit)? = null
    private var editAction: (() -> Unit)? = null

    init {
        pageTransformer = ScaleTransformer(0.25f)
        listener = object : Listener {
            // Snap fully open past 45% of the swipe, otherwise back to closed.
            override fun getAnchorOffset(): Float {
                @Suppress("UsePropertyAccessSyntax")
                return when (abs(slideOffset) > 0.45f) {
                    // signum keeps the swipe direction. An offset of -0.6 anchors at -1, while 0.3
                    // returns to 0.
                    true -> Math.signum(slideOffset)
                    else -> 0f
                }
            }

            // Once fully swiped open, run the action of the revealed view.
            override fun onSettled() {
                // Only an exact offset of 1 in either direction counts as open. Edit is checked
                // first, so if both views are visible, only editAction runs.
                when (abs(slideOffset)) {
                    1f -> when {
                        editView.isVisible -> editAction?.invoke()
                        deleteView.isVisible -> deleteAction?.invoke()
                    }
                }
            }
        }
    }

    /**
     * Returns this so both actions can be set in one chained call.
     */
    fun setDeleteAction(action: () -> Unit): WidgetListItemView {
        deleteAction = action
        return this
    }

    fun setEditAction(action: () -> Unit): WidgetListItemView {
        editAction = action
        return this
    }
}
