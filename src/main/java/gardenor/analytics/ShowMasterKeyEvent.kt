/*
 * Event for revealing the master key from the given screen.
 */
package gardenor.analytics

class ShowMasterKeyEvent(screen: Screen) : Event("ShowMasterKey", screen)
