/*
 * Event for accessibility setup, on the accessibility setup screen.
 */
package gardenor.analytics

class SetupAccessibilityEvent : Event("SetupAccessibility", Screen.ACCESSIBILITY_SETUP)
