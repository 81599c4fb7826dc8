package gardenor.analytics

/**
 * Only the event name is supplied here, to SetupCardEvent.
 */
class ContinueSetupEvent protected constructor(): SetupCardEvent("ContinueSetup")
