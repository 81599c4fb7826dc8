/*
 * Logout event, reported from the settings screen with success status.
 */
package gardenor.analytics

class LogOutEvent: Event("LogOut", Screen.SETTINGS)
