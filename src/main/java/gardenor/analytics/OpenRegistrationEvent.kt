/*
 * Event for opening registration, always attributed to the start screen.
 */
package gardenor.analytics

class OpenRegistrationEvent : Event("OpenRegistration", Screen.START_SCREEN)
