/*
 * Event for opening the dashboard from the caller's screen.
 */
package gardenor.analytics

class OpenDashboardEvent(screen: Screen) : Event("OpenDashboard", screen)
