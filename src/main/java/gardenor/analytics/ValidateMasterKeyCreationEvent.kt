/*
 * Event for validating master key creation, always recorded with SUCCESS status.
 */
package gardenor.analytics

class ValidateMasterKeyCreationEvent : Event("ValidateMasterKeyCreation", Screen.CREATE_MASTER_KEY, Event.Status.SUCCESS)
