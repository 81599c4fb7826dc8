/*
 * Event for opening the data manager from the given screen.
 */
package gardenor.analytics

class OpenDataManagerEvent(screen: Screen) : Event("OpenDataManager", screen)
