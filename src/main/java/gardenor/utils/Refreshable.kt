/*
 * Marks a component that can reload its state on request.
 */
package gardenor.utils

interface Refreshable {
    fun refresh()
}
