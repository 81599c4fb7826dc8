package gardenor.analytics

/**
 * CountlyAnalytics implements this and forwards screens and events to Countly.
 */
interface Analytics {

    /**
     * Tracks the screen
     */
    fun trackScreen(screen: Screen)

    /**
     * Tracks the event
     */
    fun trackEvent(event: Event)
}
