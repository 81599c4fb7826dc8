/*
 * Hosts a stack of segments in a view flipper and shows the newest one. The list head is the top
 * of the stack, because push inserts at the front. Its view, though, is appended last and
 * displayed. InteractiveViewHelper combines attachment, visibility and the enabled flag, and when
 * interactivity changes only the top segment is resumed or paused. Attach and detach are forwarded
 * to every segment in the stack.
 */
package gardenor.widget

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Space
import android.widget.ViewFlipper
import gardenor.app.Segment
import gardenor.app.SegmentHost
import gardenor.view.InteractiveViewHelper
import java.util.LinkedList

/**
 * A [ViewFlipper] implementation for displaying [Segment]s with stack navigation.
 */
open class SegmentView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ViewFlipper(context, attrs), SegmentHost {

  private val interactionHelper = InteractiveViewHelper(this, object : InteractiveViewHelper.Callback {
    override fun onInteractiveChanged(interactive: Boolean) {
      updateTopSegmentState(interactive)
    }
  })

  private var segments = LinkedList<Segment>()

  /**
   * The old top is paused only while interactive. The new segment is attached, and resumed if
   * interactive, only when the view is already attached; otherwise onAttachedToWindow and the
   * helper do this later.
   */
  open fun pushSegment(segment: Segment) = segment.run {
    if (interactionHelper.isInteractive) {
      segments.firstOrNull()?.onPause()
    }

    segments.push(this)

    // A null view is replaced by an empty Space, so each pushed segment still adds one child to
    // show.
    val segmentView = onCreateView(this@SegmentView) ?: Space(context)
    addView(segmentView)
    displayedChild = childCount - 1

    if (isAttachedToWindow) {
      onAttach(this@SegmentView)
      if (interactionHelper.isInteractive) {
        onResume()
      }
    }
  }

  /**
   * Only toggles the helper's enabled flag; the resume itself arrives through
   * onInteractiveChanged.
   */
  fun resumeSegments() {
    interactionHelper.setEnabled(true)
  }

  override fun dispatchKeyEvent(event: KeyEvent): Boolean {
    if (super.dispatchKeyEvent(event)) {
      return true
    }
    // The top segment gets back presses only on key down and only when no child consumed the
    // event; with an empty stack this returns false.
    return event.keyCode == KeyEvent.KEYCODE_BACK
        && event.action == KeyEvent.ACTION_DOWN
        && segments.firstOrNull()?.onBackPressed() ?: false
  }

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    // Iterates over a copy, so stack changes made inside onAttach do not disturb the loop.
    segments.toList().forEach { it.onAttach(this@SegmentView) }
    interactionHelper.onAttachedToWindow()
  }

  override fun onDetachedFromWindow() {
    // The helper is told first, so any pause it triggers reaches the top segment before the
    // segments detach.
    interactionHelper.onDetachedFromWindow()
    segments.forEach(Segment::onDetach)
    super.onDetachedFromWindow()
  }

  override fun onVisibilityChanged(changedView: View, visibility: Int) {
    super.onVisibilityChanged(changedView, visibility)
    interactionHelper.onVisibilityChanged(changedView, visibility)
  }

  override fun onWindowVisibilityChanged(visibility: Int) {
    super.onWindowVisibilityChanged(visibility)
    interactionHelper.onWindowVisibilityChanged(visibility)
  }

  override fun showSegment(segment: Segment) {
    // Pause, detach and destroy all the segments
    if (interactionHelper.isInteractive) {
      segments.firstOrNull()?.onPause()
    }
    segments.forEach {
      // Detach is skipped when not attached, matching the attach that push and onAttachedToWindow
      // perform; every segment is still destroyed.
      if (isAttachedToWindow) it.onDetach()
      it.onDestroy()
    }
    segments.clear()
    removeAllViews()
    pushSegment(segment)
  }

  fun pauseSegments() {
    interactionHelper.setEnabled(false)
  }

  private fun updateTopSegmentState(interactive: Boolean) {
    if (interactive) {
      segments.firstOrNull()?.onResume()
    } else {
      segments.firstOrNull()?.onPause()
    }
  }
}
