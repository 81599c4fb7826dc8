/*
 * Edit event of type data, always reported as successful from a screen.
 */
package gardenor.analytics

class EditDataEvent(screen: Screen): Event("Edit", screen, Event.Status.SUCCESS,
        "type" to "data")
