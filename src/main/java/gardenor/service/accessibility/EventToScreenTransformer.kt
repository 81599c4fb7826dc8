/*
 * Turns accessibility events into optional screens. Each event is debounced, moved to the main
 * thread and run through the given transformer. switchMap drops a transform that is still running
 * when a newer event arrives.
 */
package gardenor.service.accessibility

import android.view.accessibility.AccessibilityNodeInfo
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import gardenor.utils.Optional
import java.util.concurrent.TimeUnit

class EventToScreenTransformer(private val transformer: ObservableTransformer<AccessibilityNodeInfo, Optional<AccessibilityScreen>>)
    : ObservableTransformer<AccessibilityEventDispatcher.Event, Optional<AccessibilityScreen>> {
    override fun apply(upstream: Observable<AccessibilityEventDispatcher.Event>): ObservableSource<Optional<AccessibilityScreen>> = upstream
        .debounce { event ->
            when {
                // Such an event is emitted only if no newer event comes within 250 ms; otherwise
                // it is discarded.
                event.type != 1 -> Observable.timer(250L, TimeUnit.MILLISECONDS)
                // Events of type 1 pass on without the 250 ms debounce
                else -> Observable.empty<Long>()
            }
        }
        .observeOn(AndroidSchedulers.mainThread())
        .switchMap { event ->
            Observable.just(event.source)
                .compose(transformer)
                .filter {
                    val screen = it.value
                    // A found screen is kept only if it contains the event's source node. An empty
                    // result passes only for application-window events.
                    screen == null || screen.containsNode(event.source)
                }
                .filter { it.value != null || event.isApplicationWindow }
        }
}
