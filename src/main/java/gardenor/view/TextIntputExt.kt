/*
 * Registers an afterTextChanged lambda on TextInput by wrapping it in a new SimpleTextWatcher each
 * call. The second function is an alias of the first.
 */
package gardenor.view

import android.text.Editable
import gardenor.text.SimpleTextWatcher
import gardenor.widget.TextInput

inline fun TextInput.setAfterTextChanged(
    crossinline action: (editable: Editable) -> Unit
) {
    addTextWatcher(object : SimpleTextWatcher() {
        override fun afterTextChanged(editable: Editable) {
            action(editable)
        }
    })
}

inline fun TextInput.afterTextChanged(
    crossinline action: (editable: Editable) -> Unit
) = setAfterTextChanged(action)
