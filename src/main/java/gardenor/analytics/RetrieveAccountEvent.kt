/*
 * Event for retrieving an account, always attributed to the smartfield icon.
 */
package gardenor.analytics

class RetrieveAccountEvent : Event("RetrieveAccount", Screen.SMARTFIELD_ICON)
