/*
 * Wraps each published event in an ApiEvent and posts it on the bus.
 */
package gardenor.api

import gardenor.api.model.Event
import gardenor.bus.ApiEvent
import gardenor.bus.EventBus

class ApiEventProcessorImpl(private val eventBus: EventBus) : ApiEventProcessor {

    override fun publish(event: Event) {
        eventBus.post(ApiEvent(event))
    }
}
