/*
 * Animates a view as a square: reading gives its laid-out width, and writing puts the same value
 * in both layout width and height.
 */
package gardenor.utils

import android.util.Property
import android.view.View

object SizeProperty : Property<View, Int>(Int::class.java, "size") {
    override operator fun get(view: View) = view.width

    override operator fun set(view: View, value: Int) {
        setSize(view, value)
    }

    /**
     * Assigning layoutParams back makes the view request a new layout, so the change takes effect.
     */
    fun setSize(view: View, value: Int) {
        with(view.layoutParams) {
            width = value
            height = value
            view.layoutParams = this
        }
    }
}
