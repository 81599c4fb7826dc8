/*
 * Event for changing tracker status, tagged with the given screen.
 */
package gardenor.analytics

class ChangeTrackersStatusEvent(screen: Screen): Event("ChangeTrackersStatus", screen)
