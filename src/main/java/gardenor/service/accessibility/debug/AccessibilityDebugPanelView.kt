/*
 * Floating panel with two tabs held in a ViewSwitcher: a list of received events and a detail list
 * for one event. addItem appends an event, scrolls to it and shows its details; tapping an event
 * row shows that event's details and switches to the details tab. Gestures the panel intercepts,
 * or that no child handles, reach onTouchEvent, which passes them to motionController. clear
 * empties both lists and runs again whenever the panel leaves its window.
 */
package gardenor.service.accessibility.debug

import android.annotation.SuppressLint
import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ViewSwitcher
import androidx.appcompat.widget.AppCompatImageButton
import com.google.android.material.tabs.TabLayout
import java.util.Date
import gardenor.R
import gardenor.ui.widget.SpringMotionController
import gardenor.view.isVisible
import gardenor.view.setClickAction
import gardenor.view.toPixels
import gardenor.widget.BetterRecyclerView
import gardenor.widget.addTabSelectedCallback
import gardenor.widget.get
import gardenor.widget.isScrollable

@SuppressLint("ViewConstructor")
internal class AccessibilityDebugPanelView(
    context: Context,
    windowManager: WindowManager,
) : FrameLayout(context) {

    private val detailsAdapter = NodeAdapter()

    /**
     * Runs for a tapped event row: fills the details list and selects the details tab, which the
     * callback in init then mirrors into the ViewSwitcher.
     */
    private val eventsAdapter = EventsAdapter { item ->
        detailsAdapter.submitItem(item)
        findViewById<TabLayout>(R.id.tabLayout).selectTab(findViewById<TabLayout>(R.id.tabLayout)[TAB_DETAILS])
    }

    private val motionController = SpringMotionController(
        windowManager,
        this,
        7f,
        50000f,
    )

    /**
     * Upper bound on measured width, applied in onMeasure; a new layout is requested only when the
     * value actually changes.
     */
    var maximumWidth = toPixels(600)
        set(value) {
            if (field != value) {
                field = value
                requestLayout()
            }
        }

    init {
        inflate(context, R.layout.view_accessibility_debug, this)

        findViewById<BetterRecyclerView>(R.id.detailsRecyclerView).apply {
            adapter = detailsAdapter
        }

        findViewById<BetterRecyclerView>(R.id.eventsRecyclerView).apply {
            adapter = eventsAdapter
        }

        findViewById<TabLayout>(R.id.tabLayout).apply {
            // Tab positions are used as ViewSwitcher child indexes, so tab order in the layout
            // must match child order: TAB_EVENTS 0, TAB_DETAILS 1.
            addTabSelectedCallback { tab ->
                val viewSwitcher = this@AccessibilityDebugPanelView.findViewById<ViewSwitcher>(R.id.viewSwitcher)
                viewSwitcher.setDisplayedChild(tab.position)
            }
        }

        alpha = 1f
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        clear()
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // While the details list is visible and touched, the panel takes the gesture only if that
        // list cannot scroll, leaving scrolling to the list.
        if (findViewById<BetterRecyclerView>(R.id.detailsRecyclerView).isVisible &&
            isTouchInside(ev, findViewById(R.id.detailsRecyclerView))
        ) {
            return !findViewById<BetterRecyclerView>(R.id.detailsRecyclerView).isScrollable()
        }
        // Touches on a tab are intercepted only while that tab is the selected one
        if (isTouchInside(ev, findViewById<TabLayout>(R.id.tabLayout)[TAB_EVENTS].view)) {
            return findViewById<TabLayout>(R.id.tabLayout).selectedTabPosition == TAB_EVENTS
        }
        if (isTouchInside(ev, findViewById<TabLayout>(R.id.tabLayout)[TAB_DETAILS].view)) {
            return findViewById<TabLayout>(R.id.tabLayout).selectedTabPosition == TAB_DETAILS
        }
        return super.onInterceptTouchEvent(ev)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Caps the offered width and keeps its mode: with maximumWidth 1500, an offer of 2000 px
        // becomes 1500 px, while an offer of 1000 px passes unchanged.
        val width = if (MeasureSpec.getSize(widthMeasureSpec) > maximumWidth) {
            val mode = MeasureSpec.getMode(widthMeasureSpec)
            MeasureSpec.makeMeasureSpec(maximumWidth, mode)
        } else {
            widthMeasureSpec
        }
        super.onMeasure(width, heightMeasureSpec)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> alpha = 1f
            MotionEvent.ACTION_UP -> alpha = 1f
        }
        // Uses the non-short-circuit or, so both motionController and the base class always see
        // the event.
        return motionController.onTouchEvent(event) or super.onTouchEvent(event)
    }

    fun onClose(listener: () -> Unit) {
        findViewById<AppCompatImageButton>(R.id.buttonClose).setClickAction { listener() }
    }

    fun clear() {
        eventsAdapter.clearEvents()
        detailsAdapter.submitItem(null)
    }

    fun addItem(item: Item) {
        eventsAdapter.addEvent(item)
        findViewById<BetterRecyclerView>(R.id.eventsRecyclerView)
            .smoothScrollToPosition(eventsAdapter.itemCount - 1)
        detailsAdapter.submitItem(item)
    }

    /**
     * Reused by isTouchInside so that no array is allocated per touch event.
     */
    private val location = IntArray(2)

    private fun isTouchInside(event: MotionEvent, view: View): Boolean {
        view.getLocationOnScreen(location)
        // Compares raw screen coordinates with the view's on-screen box, edges excluded: for a
        // view at x 100 with width 50, rawX 100 and 150 are outside and 120 is inside.
        return (event.rawX > location[0]) && (event.rawX < location[0] + view.width) &&
            (event.rawY > location[1]) && (event.rawY < location[1] + view.height)
    }

    /**
     * One received event: id matches the overlay item drawn for it, event is the event type, and
     * data holds the labelled values collected for it.
     */
    data class Item(
        val id: Int,
        val event: Int,
        val date: Date,
        val data: Map<String, Any?>,
    )

    companion object {
        const val TAB_EVENTS = 0
        const val TAB_DETAILS = 1
    }
}
