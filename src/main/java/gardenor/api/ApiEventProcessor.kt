package gardenor.api

import gardenor.api.model.Event

/**
 * Receives the events the server attaches to API responses (see ApiBuilder).
 */
interface ApiEventProcessor {
    fun publish(event: Event)
}
