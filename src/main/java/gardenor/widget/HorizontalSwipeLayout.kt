/*
 * A ViewGroup holding one content child plus optional left and right children, matched by XML ids,
 * that lets the user drag the content sideways with a ViewDragHelper to reveal the side view
 * underneath. Measurement sizes the layout from the content view and forces both side views to the
 * content's exact size. Layout stacks every child at the padding origin except the content, which
 * is shifted by slideOffset times its width. While dragging, the callback updates slideOffset,
 * shows the revealed side, hides the other, passes the revealed view to the optional page
 * transformer and reports progress to the listener. On release it settles at the listener's anchor
 * offset, and computeScroll advances that animation frame by frame.
 */
package gardenor.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.annotation.FloatRange
import androidx.core.view.ViewCompat
import androidx.customview.widget.ViewDragHelper
import androidx.viewpager.widget.ViewPager
import com.gardenor.common.R
import kotlin.math.roundToInt
import gardenor.view.toCancelEvent

open class HorizontalSwipeLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ViewGroup(context, attrs, defStyleAttr) {

    /**
     * Child ids read from XML; NO_ID leaves that role unused, and addView rejects any child whose
     * id matches none of them.
     */
    private val contentResId: Int
    private val leftResId: Int
    private val rightResId: Int
    /**
     * Passed to ViewDragHelper.create as its sensitivity; defaults to 1.
     */
    private val sensitivity: Float

    protected lateinit var contentView: View
    protected var leftView: View? = null
    protected var rightView: View? = null

    init {
        context.obtainStyledAttributes(attrs, R.styleable.HorizontalSwipeLayout).let {
            contentResId = it.getResourceId(R.styleable.HorizontalSwipeLayout_android_content, NO_ID)
            leftResId = it.getResourceId(R.styleable.HorizontalSwipeLayout_android_left, NO_ID)
            rightResId = it.getResourceId(R.styleable.HorizontalSwipeLayout_android_right, NO_ID)
            sensitivity = it.getFloat(R.styleable.HorizontalSwipeLayout_sensitivity, 1f)
            it.recycle()
        }
    }

    /**
     * Content displacement in pixels from its resting spot; positive means the content moved
     * right, exposing the left view.
     */
    val slidePixel: Int
        get() = contentView.left - paddingLeft

    /**
     * Fraction of the content width, kept in -1..1 by the setter; with width 400, a content left
     * of paddingLeft + 100 gives 0.25.
     */
    @FloatRange
    var slideOffset: Float = 0f
        private set(value) {
            field = value.coerceIn(-1f, 1f)
        }

    /**
     * onSettled and getAnchorOffset have no default body; getAnchorOffset is read on finger
     * release to pick the settle target.
     */
    interface Listener {
        fun onDragStarted() {}
        fun onSlide(@FloatRange offset: Float) {}
        fun onSettled()
        fun getAnchorOffset(): Float
    }

    open var listener: Listener? = null
    open var pageTransformer: ViewPager.PageTransformer? = null

    /**
     * Each child must match exactly one configured id, and only once: a second content, left or
     * right child fails require, and an unknown id throws. Afterwards the content is moved to the
     * end of the child list so it draws above the side views.
     */
    override fun addView(child: View, index: Int, params: LayoutParams?) {
        when {
            contentResId != NO_ID && child.id == contentResId -> {
                require(!this::contentView.isInitialized)
                contentView = child
            }
            leftResId != NO_ID && child.id == leftResId -> {
                require(leftView == null)
                leftView = child
            }
            rightResId != NO_ID && child.id == rightResId -> {
                require(rightView == null)
                rightView = child
            }
            else -> {
                throw IllegalArgumentException("unsupported view id: ${child.id}")
            }
        }

        super.addView(child, index, params)
        if (this::contentView.isInitialized) {
            bringChildToFront(contentView)
        }
    }

    private val dragHelperCallback: ViewDragHelper.Callback = object : ViewDragHelper.Callback() {
        // A nonzero range marks the content as horizontally draggable for ViewDragHelper.
        override fun getViewHorizontalDragRange(child: View): Int {
            return contentView.measuredWidth
        }

        override fun tryCaptureView(child: View, pointerId: Int): Boolean {
            // Only the content can be captured; side views are never dragged directly.
            return this@HorizontalSwipeLayout::contentView.isInitialized && child == contentView
        }

        // Resyncs the offset on every state change; going idle resets lastDirection so the next
        // drag reapplies side-view visibility.
        override fun onViewDragStateChanged(state: Int) {
            slideOffset = offsetForPosition(contentView.left)
            when (state) {
                ViewDragHelper.STATE_DRAGGING -> listener?.onDragStarted()
                ViewDragHelper.STATE_IDLE -> {
                    lastDirection = 0
                    listener?.onSettled()
                }
            }
        }

        override fun onViewPositionChanged(changedView: View, left: Int, top: Int, dx: Int, dy: Int) {
            // Keeps an enclosing parent from stealing the gesture once the content moves.
            parent?.requestDisallowInterceptTouchEvent(true)
            slideOffset = offsetForPosition(left)

            // Picks the exposed side by the sign of the displacement: left below paddingLeft means
            // the content moved left, exposing the right view. Visibility is toggled only when the
            // direction flips, and at exactly paddingLeft the last revealed view is kept.
            fun getVisibleView(): View? {
                return when {
                    left < paddingLeft -> {
                        if (lastDirection >= 0) {
                            rightView?.visibility = View.VISIBLE
                            leftView?.visibility = View.GONE
                            lastDirection = -1
                        }
                        return rightView
                    }
                    left > paddingLeft -> {
                        if (lastDirection <= 0) {
                            leftView?.visibility = View.VISIBLE
                            rightView?.visibility = View.GONE
                            lastDirection = 1
                        }
                        return leftView
                    }
                    else -> {
                        when (lastDirection) {
                            -1 -> rightView
                            1 -> leftView
                            else -> null
                        }
                    }
                }
            }

            getVisibleView()?.let {
                // The transformer gets the negated offset, so content moved right by 0.25 passes
                // -0.25 with the left view.
                pageTransformer?.transformPage(it, -slideOffset)
            }

            listener?.onSlide(slideOffset)
            invalidate()
        }

        // With no right view the content cannot move left of paddingLeft; with a right view but no
        // left view it cannot move right of it; with both it moves freely.
        override fun clampViewPositionHorizontal(child: View, left: Int, dx: Int): Int {
            return with(left) {
                if (rightView == null) {
                    if (this < paddingLeft) {
                        paddingLeft
                    } else {
                        this
                    }
                } else {
                    if (leftView == null && this > paddingLeft) {
                        paddingLeft
                    } else {
                        this
                    }
                }
            }
        }

        override fun clampViewPositionVertical(child: View, top: Int, dy: Int): Int {
            // The content is pinned vertically at the top padding.
            return paddingTop
        }

        // -1 while the right view is shown, 1 while the left view is shown, 0 once settled
        private var lastDirection: Int = 0

        override fun onViewReleased(releasedChild: View, xvel: Float, yvel: Float) {
            // Without a listener the content settles back to offset 0; with anchor 0.5, width 400
            // and paddingLeft 16 it settles at left 216. Release velocity is not used.
            val anchorOffset = listener?.getAnchorOffset() ?: 0f
            val anchor = positionForOffset(anchorOffset)
            dragHelper.settleCapturedViewAt(anchor, releasedChild.top)
            // Lets the parent intercept touches again once the finger is up.
            parent.requestDisallowInterceptTouchEvent(false)
            invalidate()
        }
    }

    /**
     * Created on first use, without synchronization, after init has set sensitivity.
     */
    private val dragHelper: ViewDragHelper by lazy(LazyThreadSafetyMode.NONE) {
        ViewDragHelper.create(this, sensitivity, dragHelperCallback)
    }

    override fun computeScroll() {
        // Moves the settling view one step and schedules another frame while it is still moving.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this)
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // Disabled: abandon any drag in progress and fall back to the default interception.
        if (!isEnabled) {
            dragHelper.cancel()
            return super.onInterceptTouchEvent(ev)
        }
        return dragHelper.shouldInterceptTouchEvent(ev) || super.onInterceptTouchEvent(ev)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility != GONE) {
                val left = when {
                    // Placing the content from slideOffset lets slideTo take effect through
                    // requestLayout.
                    child == contentView -> positionForOffset(slideOffset)
                    else -> paddingLeft
                }
                child.layout(
                    left, paddingTop,
                    left + child.measuredWidth, paddingTop + child.measuredHeight
                )
            }
        }
    }

    private fun positionForOffset(offset: Float): Int {
        // With width 400, offset -0.5 and paddingLeft 16 this gives 16 - 200 = -184.
        return paddingLeft + (contentView.measuredWidth * offset).roundToInt()
    }

    private fun offsetForPosition(position: Int): Float {
        return contentView.measuredWidth.let {
            // Zero width returns 0 rather than dividing by zero; the result is not clamped here,
            // only by the slideOffset setter.
            if (it == 0) 0f else (position - paddingLeft).toFloat() / it
        }
    }

    override fun canScrollVertically(direction: Int): Boolean {
        return false
    }

    /**
     * The content is measured first; this layout's size is the content plus padding, at least the
     * suggested minimum, resolved against the specs with the child's state. If the specs are not
     * both exact and the content uses MATCH_PARENT, it is measured again against this layout's
     * final size so it fills it. Side views are then forced to the content's measured size.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        @Suppress("NAME_SHADOWING")
        fun remeasure(child: View, width: Int, height: Int) {
            child.measure(
                if (width == LayoutParams.MATCH_PARENT) MeasureSpec.makeMeasureSpec(
                    (measuredWidth - paddingLeft - paddingRight).coerceAtLeast(0),
                    MeasureSpec.EXACTLY
                ) else getChildMeasureSpec(widthMeasureSpec, paddingLeft + paddingRight, width),
                if (height == LayoutParams.MATCH_PARENT) MeasureSpec.makeMeasureSpec(
                    (measuredHeight - paddingTop - paddingBottom).coerceAtLeast(0),
                    MeasureSpec.EXACTLY
                ) else getChildMeasureSpec(heightMeasureSpec, paddingTop + paddingBottom, height)
            )
        }

        @Suppress("NAME_SHADOWING")
        fun forceExactSpec(child: View, width: Int, height: Int) {
            child.measure(
                MeasureSpec.makeMeasureSpec(width.coerceAtLeast(0), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height.coerceAtLeast(0), MeasureSpec.EXACTLY)
            )
        }

        val widthSpecMode = MeasureSpec.getMode(widthMeasureSpec)
        val heightSpecMode = MeasureSpec.getMode(heightMeasureSpec)

        measureChild(contentView, widthMeasureSpec, heightMeasureSpec)
        val width = contentView.measuredWidth
        val height = contentView.measuredHeight
        val childState = contentView.measuredState

        val measuredWidth = (width + paddingLeft + paddingRight).coerceAtLeast(suggestedMinimumWidth)
        val measuredHeight = (height + paddingTop + paddingBottom)
            .coerceAtLeast(suggestedMinimumHeight)

        setMeasuredDimension(
            View.resolveSizeAndState(measuredWidth, widthMeasureSpec, childState),
            View.resolveSizeAndState(measuredHeight, heightMeasureSpec, childState shl MEASURED_HEIGHT_STATE_SHIFT)
        )

        val isExactSpec = widthSpecMode == MeasureSpec.EXACTLY && heightSpecMode == MeasureSpec.EXACTLY
        val layoutParams = contentView.layoutParams
        if (!isExactSpec && (layoutParams.width == LayoutParams.MATCH_PARENT || layoutParams.height == LayoutParams.MATCH_PARENT)) {
            remeasure(contentView, layoutParams.width, layoutParams.height)
        }

        leftView?.let {
            forceExactSpec(it, contentView.measuredWidth, contentView.measuredHeight)
        }
        rightView?.let {
            forceExactSpec(it, contentView.measuredWidth, contentView.measuredHeight)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Every event feeds the drag helper; when the left edge was touched the default handling
        // gets a cancel event instead, and returning true keeps the rest of the gesture coming
        // here.
        dragHelper.processTouchEvent(event)
        if (dragHelper.isEdgeTouched(ViewDragHelper.EDGE_LEFT)) {
            super.onTouchEvent(event.toCancelEvent())
        } else {
            super.onTouchEvent(event)
        }
        return true
    }

    /**
     * Jumps without animation on the next layout; the value is clamped and the listener is not
     * notified.
     */
    fun slideTo(@FloatRange offset: Float) {
        slideOffset = offset
        requestLayout()
    }

    fun smoothSlideTo(@FloatRange offset: Float): Boolean {
        // Returns true when the settle should continue, which computeScroll then advances.
        return dragHelper.smoothSlideViewTo(contentView, positionForOffset(offset), contentView.top)
    }
}
