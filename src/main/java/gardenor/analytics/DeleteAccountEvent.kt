/*
 * Delete event of type account, with the given screen and outcome status.
 */
package gardenor.analytics

class DeleteAccountEvent(screen: Screen, status: Event.Status): Event("Delete", screen, status,
        "type" to "account")
