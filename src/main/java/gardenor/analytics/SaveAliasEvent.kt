/*
 * Event for saving an alias, with the caller's screen and status.
 */
package gardenor.analytics

class SaveAliasEvent(screen: Screen, status: Event.Status) : Event("SaveAlias", screen, status)
