/*
 * Event for opening the tracker manager from the given screen.
 */
package gardenor.analytics

class OpenTrackerManagerEvent(screen: Screen) : Event("OpenTrackerManager", screen)
