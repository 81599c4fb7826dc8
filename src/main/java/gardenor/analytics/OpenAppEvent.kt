/*
 * Event for opening the app, always attributed to the smartfield icon.
 */
package gardenor.analytics

class OpenAppEvent : Event("OpenApp", Screen.SMARTFIELD_ICON)
