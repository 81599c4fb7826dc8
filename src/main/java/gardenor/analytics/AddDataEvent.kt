/*
 * Event for adding data, tagged with the given screen, as success.
 */
package gardenor.analytics

class AddDataEvent(screen: Screen): Event("AddData", screen)
