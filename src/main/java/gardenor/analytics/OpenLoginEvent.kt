/*
 * Event for opening login, always attributed to the start screen.
 */
package gardenor.analytics

class OpenLoginEvent : Event("OpenLogin", Screen.START_SCREEN)
