/*
 * Edit event of type account, always reported as successful from a screen.
 */
package gardenor.analytics

class EditAccountEvent(screen: Screen): Event("Edit", screen, Event.Status.SUCCESS,
        "type" to "account")
