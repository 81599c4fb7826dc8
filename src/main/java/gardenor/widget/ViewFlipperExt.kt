/*
 * Shows the ViewFlipper child with the given id; a missing id throws IllegalArgumentException.
 */
package gardenor.widget

import android.view.View
import android.widget.ViewFlipper

fun ViewFlipper.setDisplayedChildById(id: Int) {
    val view = requireNotNull(findViewById<View>(id))
    val index = indexOfChild(view)
    displayedChild = index
}
