/*
 * Event for opening a setup card; SetupCardEvent supplies its screen and status.
 */
package gardenor.analytics

class OpenSetupCardEvent(type: SetupCardEvent.Type) : SetupCardEvent("OpenSetupCard", type)
