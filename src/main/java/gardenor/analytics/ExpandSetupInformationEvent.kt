package gardenor.analytics

/**
 * The event name and the card type are supplied to SetupCardEvent.
 */
class ExpandSetupInformationEvent protected constructor(type: SetupCardEvent.Type): SetupCardEvent("ExpandSetupInformation", type)
