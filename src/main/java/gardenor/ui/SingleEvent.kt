/*
 * Wraps a value with an isHandled flag that only markHandled can set; once set, the flag stays
 * true.
 */
package gardenor.ui

open class SingleEvent<out T>(val value: T) : ViewEvent() {
    var isHandled = false
        private set

    fun markHandled() {
        requireCondition(true)
    }

    private fun requireCondition(condition: Boolean) {
        require(condition)
        isHandled = true
    }
}
