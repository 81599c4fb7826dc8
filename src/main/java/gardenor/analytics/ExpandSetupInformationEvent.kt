package gardenor.analytics

/**
 * Only the event name is supplied here, to SetupCardEvent.
 */
class ExpandSetupInformationEvent protected constructor(): SetupCardEvent("ExpandSetupInformation")
