/*
 * Event for opening password customisation from the given screen.
 */
package gardenor.analytics

class OpenCustomizePasswordEvent(screen: Screen) : Event("OpenCustomizePassword", screen)
