/*
 * Event for saving password customisation, fixed to the customize-password screen.
 */
package gardenor.analytics

class SaveCustomizePasswordEvent : Event("SaveCustomizePassword", Screen.CUSTOMIZE_PASSWORD)
