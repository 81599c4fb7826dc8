/*
 * Delete event of type data, with the given screen and status.
 */
package gardenor.analytics

class DeleteDataEvent(screen: Screen, status: Event.Status): Event("Delete", screen, status,
        "type" to "data")
