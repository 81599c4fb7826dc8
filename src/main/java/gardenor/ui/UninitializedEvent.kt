/*
 * Singleton Unit event that is marked handled as soon as it is created.
 */
package gardenor.ui

object UninitializedEvent : SingleEvent<Unit>(Unit) {
    init {
        markHandled()
    }
}
