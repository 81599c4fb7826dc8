/*
 * Event for adding an account, tagged with the caller's screen.
 */
package gardenor.analytics

class AddAccountEvent(screen: Screen): Event("AddAccount", screen)
