/*
 * A text input whose anchor button opens and closes the field's dropdown list. The button's
 * rotation is the only record of whether the list is open: the click handler reads it, and
 * animateButtonRotation writes it both on click and when the list is dismissed. The button appears
 * only when the field is empty and an adapter is set, and this is rechecked after every text
 * change and every setAdapter call.
 */
package gardenor.ui.password.editor

import android.content.Context
import android.util.AttributeSet
import android.widget.Filterable
import android.widget.ListAdapter
import gardenor.R
import gardenor.di.Injectable
import gardenor.view.invisible
import gardenor.view.getString2
import gardenor.view.setAfterTextChanged
import gardenor.view.setClickAction
import gardenor.view.show
import gardenor.widget.TextInput

class CompanyTextInput @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : TextInput(context, attrs, defStyle), Injectable {

    val ANCHOR = 0

    init {
        button[ANCHOR].invisible()
        button[ANCHOR].contentDescription = getString2(R.string.a11y_allmanagers_new_opendropdown_icon)
        button[ANCHOR].setClickAction {
            // A rotated button means the dropdown is currently shown
            val open = button[ANCHOR].rotation != 0F

            if (open) editText.dismissDropDown() else editText.showDropDown()
            // The label always names the next action, so after opening it offers closing, and
            // after closing it offers opening.
            button[ANCHOR].contentDescription = if (open) getString2(R.string.a11y_allmanagers_new_opendropdown_icon) else getString2(R.string.a11y_allmanagers_new_closedropdown_icon)
            animateButtonRotation(!open)
        }
        editText.setAfterTextChanged {
            updateButtonVisibility()
        }
        editText.setOnDismissListener {
            // Resets the rotation however the list closes, so the next click reads it as closed.
            animateButtonRotation(false)
        }
    }

    override fun <T> setAdapter(adapter: T?) where T : ListAdapter, T : Filterable {
        super.setAdapter(adapter)
        updateButtonVisibility()
    }

    private fun updateButtonVisibility() {
        if (editText.text.isEmpty() && adapter != null) button[ANCHOR].show() else button[ANCHOR].invisible()
    }

    private fun animateButtonRotation(expanded: Boolean) {
        // A rotation of -180 marks the list as open and 0 marks it as closed, which is what the
        // click handler checks.
        button[ANCHOR].let { it.animate().rotation(if (expanded) -180F else 0F).start() }
    }
}
