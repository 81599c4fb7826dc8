/*
 * TextView helpers that register an afterTextChanged lambda, apply a text appearance style through
 * TextViewCompat, and set EditText text only when it differs.
 */
package gardenor.view

import android.text.Editable
import android.text.TextUtils
import android.widget.EditText
import android.widget.TextView
import androidx.annotation.StyleRes
import androidx.core.widget.TextViewCompat
import gardenor.text.SimpleTextWatcher

inline fun TextView.setAfterTextChanged(
    crossinline action: (editable: Editable) -> Unit
) {
    addTextChangedListener(object : SimpleTextWatcher() {
        override fun afterTextChanged(s: Editable) {
            action(s)
        }
    })
}

fun TextView.setTextStyle(@StyleRes style: Int) = TextViewCompat.setTextAppearance(this, style)

/**
 * Call [TextView.setText] only if the text has changed.
 *
 * @return `true` if text is changed
 */
fun EditText.setTextIfChanged(text: CharSequence?): Boolean {
    // TextUtils.equals compares contents, so equal text skips setText and leaves the cursor alone.
    // Null against empty text counts as changed.
    if (TextUtils.equals(text, getText())) {
        return false
    }
    setText(text)
    // Moves the cursor to the end of the new text, or to 0 for null.
    setSelection(text?.length ?: 0)
    return true
}
