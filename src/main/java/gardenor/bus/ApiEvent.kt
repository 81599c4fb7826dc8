/*
 * Wraps an API model event as a bus event and exposes its type.
 */
package gardenor.bus

data class ApiEvent(private val event: gardenor.api.model.Event) : Event {
  val type: gardenor.api.model.Event.Type = event.type
}
