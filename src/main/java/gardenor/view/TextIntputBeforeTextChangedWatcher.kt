/*
 * Forwards beforeTextChanged to callback. Assign callback before the first text change, or the
 * lateinit access throws.
 */
package gardenor.view

import gardenor.text.SimpleTextWatcher

class TextIntputBeforeTextChangedWatcher : SimpleTextWatcher() {
    lateinit var callback: (s: CharSequence, start: Int, count: Int, after: Int) -> Unit
    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        callback(s, start, count, after)
    }
}
