/*
 * Event for smartfield icon setup, on its own setup screen.
 */
package gardenor.analytics

class SetupSmartFieldIconEvent : Event("SetupSmartfieldIcon", Screen.SMARTFIELD_ICON_SETUP)
