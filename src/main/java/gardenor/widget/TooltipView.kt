/*
 * Lays out children in a LinearLayoutCompat whose background is a TooltipDrawable with an arrow,
 * and moves that arrow to point at an anchor view. The anchor comes from the arrowAnchor
 * attribute, resolved from the root view on first draw, or from setArrowAnchor, which hands
 * updateArrow to a PreDrawObserver on the anchor. Observation is cancelled on detach or when
 * hidden, and set up again on attach or when visible. The arrow properties read and write the
 * drawable directly, so the background must always be a TooltipDrawable.
 */
package gardenor.widget

import android.content.Context
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import androidx.appcompat.widget.LinearLayoutCompat
import com.gardenor.common.R
import gardenor.drawable.TooltipDrawable
import gardenor.view.PreDrawObserver

/**
 * 툴팁 프레임뷰.
 */
open class TooltipView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayoutCompat(context, attrs, defStyleAttr) {
    /**
     * Scratch buffer shared by both getLocationOnScreen calls, so each coordinate is copied out
     * before the next call overwrites it.
     */
    private val screenLocation = IntArray(2)
    /**
     * Resource id from the arrowAnchor attribute; 0 means no anchor to look up in onDraw.
     */
    private var arrowAnchorId: Int
    private var arrowAnchor: View? = null
    private var preDrawObserver: PreDrawObserver<View>? = null

    init {
        context.obtainStyledAttributes(attrs, R.styleable.TooltipView).let { ta ->
            val arrowGravity = ta.getInt(R.styleable.TooltipView_arrowGravity, Gravity.CENTER_VERTICAL or Gravity.RIGHT)
            val arrowOffset =
                ta.getDimensionPixelSize(R.styleable.TooltipView_arrowOffset, 0).toFloat()
            arrowAnchorId = ta.getResourceId(R.styleable.TooltipView_arrowAnchor, 0)

            // Assigning background passes through setBackgroundDrawable below, so only a
            // TooltipDrawable is accepted here.
            background = TooltipDrawable(context).apply {
                gravity = arrowGravity
                offset = arrowOffset
            }
            ta.recycle()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        setArrowAnchor(arrowAnchor)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        preDrawObserver?.cancel()
    }

    fun setArrowAnchor(view: View?) {
        arrowAnchor = view
        // Cancels the old observer before replacing it, so at most one is held; a null anchor
        // leaves none.
        preDrawObserver?.cancel()
        preDrawObserver = null
        view?.let {
            preDrawObserver = PreDrawObserver(view, ::updateArrow)
        }
    }

    override fun setBackgroundDrawable(background: Drawable?) {
        // getBackground casts without checking, so any other drawable, null included, is rejected
        // here.
        if (background !is TooltipDrawable) throw IllegalArgumentException()
        super.setBackgroundDrawable(background)
    }

    override fun getBackground() = super.getBackground() as TooltipDrawable

    var arrowGravity
        get() = background.gravity
        set(value) {
            background.gravity = value
        }

    var arrowOffset: Float
        get() = background.offset
        set(value) {
            background.offset = value
        }

    var arrowSize: Float
        get() = background.arrowSize
        set(value) {
            background.arrowSize = value
        }

    // 앵커 중앙이 이 뷰 안에 있으면 중앙을, 아니면 앵커 시작점을 가리킨다.
    private fun updateArrow(view: View): Boolean {
        val offset: Float
        // With vertical gravity bits set, the offset is measured along x. Example: this view at
        // x=100 with width 200 and an anchor at x=150 with width 40 give centre 170 < 300, so
        // offset = 50 + 20 = 70.
        if ((arrowGravity and Gravity.VERTICAL_GRAVITY_MASK) != 0) {
            getLocationOnScreen(screenLocation)
            val o = screenLocation[0].toFloat()
            view.getLocationOnScreen(screenLocation)
            val e = screenLocation[0].toFloat()
            val anchorCenterX = view.width / 2 + e
            val myEnd = o + width
            offset =
                if (anchorCenterX < myEnd) e - o + view.width / 2 else e - o
        } else {
            getLocationOnScreen(screenLocation)
            val o = screenLocation[1].toFloat()
            view.getLocationOnScreen(screenLocation)
            val e = screenLocation[1].toFloat()
            val anchorCenterY = view.height / 2 + e
            val myEnd = o + height
            offset =
                if (anchorCenterY < myEnd) e - o + view.height / 2 else e - o
        }
        // Half the arrow size is subtracted so the arrow's middle lands on the point. With
        // arrowSize 10, 70 becomes 65.
        arrowOffset = offset - arrowSize / 2

        // Returns true once this view is detached.
        return !isAttachedToWindow
    }

    override fun onVisibilityChanged(changedView: View?, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        if (visibility == View.VISIBLE) {
            setArrowAnchor(arrowAnchor)
        } else {
            preDrawObserver?.cancel()
        }
    }

    override fun onDraw(canvas: Canvas?) {
        // An anchor from the attribute is found only once, then measured at once so this frame
        // already has the offset; a missing id throws.
        if (arrowAnchorId != 0 && arrowAnchor == null) {
            val anchor = rootView.findViewById<View?>(arrowAnchorId) ?: throw Resources.NotFoundException("view[id=${arrowAnchorId}] not found")
            setArrowAnchor(anchor)
            updateArrow(anchor)
        }
        super.onDraw(canvas)
    }

    override fun dispatchDraw(canvas: Canvas) {
        // Children are clipped to the tooltip outline; the saved count restores the canvas
        // afterwards.
        val checkpoint = canvas.save()
        canvas.clipPath(background.path)
        super.dispatchDraw(canvas)
        canvas.restoreToCount(checkpoint)
    }
}
