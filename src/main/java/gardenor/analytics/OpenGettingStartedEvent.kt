/*
 * Event for opening getting started from the given screen.
 */
package gardenor.analytics

class OpenGettingStartedEvent(screen: Screen) : Event("OpenGettingStarted", screen)
