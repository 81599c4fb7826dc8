/*
 * Pushes each posted event into a subject; with the default publish subject, subscribers get only
 * later posts.
 */
package gardenor.bus

import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

class EventBus(val events: Subject<Event> = PublishSubject.create()) {
  fun post(event: Event) {
    events.onNext(event)
  }
}
