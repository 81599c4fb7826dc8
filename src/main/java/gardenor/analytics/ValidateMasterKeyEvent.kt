/*
 * Event for validating the master key on the prompt screen, with the given status.
 */
package gardenor.analytics

class ValidateMasterKeyEvent(status: Event.Status) : Event("ValidateMasterKey", Screen.MASTER_KEY_PROMPT, status)
