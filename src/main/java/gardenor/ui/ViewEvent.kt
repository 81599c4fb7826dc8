/*
 * Sealed root type for view events, extended here by SingleEvent.
 */
package gardenor.ui

sealed class ViewEvent
