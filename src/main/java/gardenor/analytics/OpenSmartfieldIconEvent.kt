/*
 * Event for opening the smartfield icon, built with only a name.
 */
package gardenor.analytics

class OpenSmartfieldIconEvent : Event("OpenSmartfieldIcon")
