/*
 * Material text input layout whose baseline is taken from its edit text, so baseline-aligned
 * parents line up with the typed text. The baseline is found by a depth-first search of
 * descendants, adding each enclosing group's top margin and top padding on the way back up.
 */
package gardenor.widget

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.ViewGroup

class TextInputLayout : com.google.android.material.textfield.TextInputLayout {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    private val rect = Rect()

    /** Recursively look for baseline of [EditText]. */
    private fun findBaseline(group: ViewGroup) : Int {
        for (index in 0 until group.childCount) {
            val child = group.getChildAt(index)
            // The match is by identity; if editText is null, nothing matches and the search
            // returns -1.
            if (child === editText) {
                val layoutParams = child.layoutParams as? ViewGroup.MarginLayoutParams
                return (layoutParams?.topMargin ?: 0) +
                        child.baseline
            }

            if (child is ViewGroup) {
                val baseline = findBaseline(child)
                if (baseline >= 0) {
                    val layoutParams = child.layoutParams as? ViewGroup.MarginLayoutParams
                    // Offsets add up while unwinding: with a group top margin of 4, padding of 8
                    // and an inner baseline of 20, the result is 32.
                    return (layoutParams?.topMargin ?: 0) +
                            child.paddingTop +
                            baseline
                }
            }
        }

        // -1 means the edit text was not found in this subtree, which is also the value View uses
        // for no baseline.
        return -1
    }

    override fun getBaseline() : Int = findBaseline(this)
}
