package gardenor.analytics

/**
 * The event name and the card type are supplied to SetupCardEvent.
 */
class ContinueSetupEvent protected constructor(type: SetupCardEvent.Type): SetupCardEvent("ContinueSetup", type)
