/*
 * Sealed base for setup-card events, fixed to SETUP and SUCCESS, with the type's label as a
 * parameter.
 */
package gardenor.analytics

sealed class SetupCardEvent(name: String, type: Type) :
    Event(name, Screen.SETUP, Event.Status.SUCCESS, "type" to type.value) {

    enum class Type(val value: String) {
        OVERLAY("Smartfield Icon"),
        ACCESSIBILITY("Accessibility"),
    }
}
