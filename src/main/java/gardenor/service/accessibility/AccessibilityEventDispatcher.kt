/*
 * Filters raw accessibility events down to those from the app shown full screen and republishes
 * them as Event objects on a shared stream. Each window-state change that passes the full-screen
 * check records its package and window id. After that, every event from that package is emitted,
 * tagged with whether it came from the recorded window. dispatch must run on the main thread, and
 * subscribers read sharedEvents.
 */
package gardenor.service.accessibility

import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED
import android.view.accessibility.AccessibilityNodeInfo
import android.view.accessibility.AccessibilityWindowInfo
import androidx.annotation.MainThread
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import kotlin.properties.Delegates
import gardenor.utils.emit
import gardenor.utils.getEventWindow
import gardenor.utils.isActiveApplicationWindow
import gardenor.utils.isNotNullOrEmpty

class AccessibilityEventDispatcher {
  /**
   * isApplicationWindow is true only when the event's windowId equals the recorded foreground
   * window id.
   */
  data class Event(
      val type: Int,
      val window: AccessibilityWindowInfo,
      val isApplicationWindow: Boolean,
      val source: AccessibilityNodeInfo)

  private val events: Subject<Event> = PublishSubject.create()
  /**
   * share() lets all subscribers use one upstream subscription; because the source is a
   * PublishSubject, a late subscriber misses events emitted before it subscribed.
   */
  val sharedEvents: Observable<Event> = events.share()

  private var foregroundApplication: CharSequence by Delegates.observable<CharSequence>("") { _, old, new ->
    if (old != new) "$new in foreground"
  }
  private var foregroundWindowId by Delegates.observable(-1) { _, old, new ->
    if (old != new) "window $new in foreground"
  }

  // Tracks the app shown full screen and forwards only the events of that app.
  @MainThread
  fun dispatch(event: AccessibilityEvent) {
    "$event"
    if (event.eventType == TYPE_WINDOW_STATE_CHANGED && event.isFullScreenAppEvent) {
      // Package and window id are replaced together, so later events from other windows of the
      // same package still pass the filter but carry isApplicationWindow = false.
      foregroundApplication = event.packageName
      foregroundWindowId = event.windowId
    }
    if (event.packageName == foregroundApplication) {
      events.emit(
          Event(
              type = event.eventType,
              window = event.getEventWindow() ?: return,
              isApplicationWindow = foregroundWindowId == event.windowId,
              source = event.source ?: return))
    }
  }

  /**
   * True only for window-state changes flagged full screen, with non-empty package and class
   * names, whose window resolves and is the active application window; that window is recycled
   * right after the check.
   */
  private val AccessibilityEvent.isFullScreenAppEvent: Boolean
    get() = when {
      eventType == TYPE_WINDOW_STATE_CHANGED && isFullScreen
              && packageName.isNotNullOrEmpty()
              && className.isNotNullOrEmpty()
          -> getEventWindow()?.run {
        isActiveApplicationWindow().also { this.recycle() }
      } == true
      else -> false
    }
}
