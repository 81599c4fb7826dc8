/*
 * Hands onTextChanged to callback. callback is lateinit and must be assigned before the first text
 * change, or access throws.
 */
package gardenor.view

import gardenor.text.SimpleTextWatcher

class TextViewOnTextChangedWatcher : SimpleTextWatcher() {
    lateinit var callback: (s: CharSequence, start: Int, before: Int, count: Int) -> Unit
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        callback(s, start, before, count)
    }
}
