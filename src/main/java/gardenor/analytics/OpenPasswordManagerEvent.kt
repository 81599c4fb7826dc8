/*
 * Event for opening the password manager from the given screen.
 */
package gardenor.analytics

class OpenPasswordManagerEvent(screen: Screen) : Event("OpenPasswordManager", screen)
