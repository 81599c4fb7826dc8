/*
 * Delete event of type alias, with the given screen and status.
 */
package gardenor.analytics

class DeleteAliasEvent(screen: Screen, status: Event.Status): Event("Delete", screen, status,
        "type" to "alias")
