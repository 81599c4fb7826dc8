/*
 * Marker type for everything posted on the event bus; it declares no members.
 */
package gardenor.bus

interface Event
