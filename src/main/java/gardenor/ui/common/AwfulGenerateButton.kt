/*
 * Draws a square button from two stacked ImageViews: a main icon and a plus icon carrying its own
 * copy of the button background, which is opaque when collapsed and invisible when expanded.
 * Collapsed, the icon fills the square and the plus icon sits as a small badge in its lower-right
 * corner, sized by ratio. Expanded, the plus icon takes the left square at full size and the icon
 * moves one square to the right. Changes to size, contentPadding or ratio, and state changes made
 * while detached, set needUpdate, which requests layout so updateLayout rebuilds the child params
 * at the next measure or layout. State changes made while attached animate the same sizes and
 * margins instead.
 */
package gardenor.ui.common

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import kotlin.math.roundToInt
import kotlin.properties.Delegates
import gardenor.R
import gardenor.utils.MarginLayoutParamsPropertyX
import gardenor.utils.MarginLayoutParamsPropertyY
import gardenor.utils.SizeProperty
import gardenor.utils.dpToPx

class AwfulGenerateButton
@JvmOverloads
constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {
    // Assigning any of these three only marks the layout stale; the new geometry is applied later
    // by updateLayout, not at once.
    var size by Delegates.observable(0) { _, _, _ -> needUpdate = true }
    var contentPadding by Delegates.observable(0) { _, _, _ -> needUpdate = true }
    // Fraction of size given to the collapsed plus badge; init requires it to lie in (0, 1].
    var ratio by Delegates.observable(0f) { _, _, _ -> needUpdate = true }

    private var expanded = false

    private val icon: ImageView by lazy {
        ImageView(context).apply {
            isFocusableInTouchMode = false
            isFocusable = false
        }
    }

    private val plusIcon: ImageView by lazy {
        ImageView(context).apply {
            isFocusableInTouchMode = false
            isFocusable = false
            setImageResource(R.drawable.ic_add)
        }
    }

    // Only setting it true calls requestLayout, so updateLayout can clear it at its end without
    // scheduling another pass.
    private var needUpdate by Delegates.observable(false) { _, _, it ->
        if (it) {
            requestLayout()
        }
    }

    init {
        // Attribute indices refer to R.styleable.AwfulGenerateButton
        val ta = context.obtainStyledAttributes(attrs, R.styleable.AwfulGenerateButton)
        val resources = ta.resources

        // When the attribute is absent, this falls back to 24dp converted to pixels.
        size = ta.getDimensionPixelSize(5,
            resources.dpToPx(24).roundToInt())

        ta.getDrawable(0)?.apply {
            icon.setImageDrawable(this)
        }

        ta.getColorStateList(1)?.apply {
            tint = this
        }

        contentPadding = ta.getDimensionPixelSize(3, 0)

        ta.getColorStateList(2)?.apply {
            backgroundTintList = this
        }

        // The default is one third, so with size 24 the collapsed badge is round(8.0) = 8 px;
        // values outside (0, 1] make require throw IllegalArgumentException.
        ratio = ta.getFloat(6, 0.33333334f)
        require(ratio > 0 && ratio <= 1)

        // The attribute defaults to true while the field starts false, so by default this changes
        // the state and, since the view is not attached yet, marks the layout stale.
        setExpanded(ta.getBoolean(4, true))

        ta.recycle()

        // The background is copied here because the override below skips copying until children
        // exist; newDrawable gives plusIcon its own instance, so changing its alpha leaves the
        // button's background alone.
        plusIcon.background = background?.constantState?.newDrawable()

        updateLayout()
    }

    var drawable: Drawable
        get() = icon.drawable
        set(value) {
            icon.setImageDrawable(value)
        }

    var tint: ColorStateList?
        get() = icon.imageTintList
        set(value) {
            icon.imageTintList = value
            plusIcon.imageTintList = value
        }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        // Pending geometry is applied before the superclass positions the children, so this pass
        // already uses the new params.
        if (needUpdate) updateLayout()
        super.onLayout(changed, left, top, right, bottom)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (needUpdate) updateLayout()
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun setBackgroundDrawable(background: Drawable?) {
        super.setBackgroundDrawable(background)
        // No children exist until updateLayout first runs in init, so background changes before
        // that are not copied to plusIcon here.
        if (childCount > 0) {
            plusIcon.background = background?.constantState?.newDrawable()?.apply {
                // Keeps the copied background hidden when expanded and opaque when collapsed,
                // matching updateLayout.
                alpha = if (expanded) 0 else 255
            }
        }
    }

    override fun setBackgroundTintList(tint: ColorStateList?) {
        super.setBackgroundTintList(tint)
        plusIcon.backgroundTintList = tint
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        for (i in 0 until childCount) {
            getChildAt(i).isEnabled = enabled
        }
    }

    private fun updateLayout() {
        // Expanded: the icon is pushed right by one full size, and plusIcon takes the left square
        // at full size. Collapsed: the icon fills the square, and plusIcon becomes a badge of side
        // c, offset by i from the padded top-left, so its right and bottom edges line up with the
        // icon's. With size 24 and ratio 1/3, c = 8 and i = 16.
        val (bgLayout, srcLayout) = when {
            expanded -> {
                val bgLayout = createLayoutParams(size, size, 0)
                val srcLayout = createLayoutParams(size, 0, 0)
                bgLayout to srcLayout
            }
            else -> {
                val c = (size * ratio).roundToInt()
                val i = (size * (1 - ratio)).roundToInt()
                val bgLayout = createLayoutParams(size, 0, 0)
                val srcLayout = createLayoutParams(c, i, i)
                bgLayout to srcLayout
            }
        }

        // The first call, from init, adds both children; later calls only swap params, which keeps
        // icon as child 0 so plusIcon draws above it.
        if (childCount == 0) {
            addView(icon, bgLayout)
            addView(plusIcon, srcLayout)
        } else {
            icon.layoutParams = bgLayout
            plusIcon.layoutParams = srcLayout
        }

        plusIcon.background?.apply {
            alpha = if (expanded) 0 else 255
        }

        needUpdate = false
    }

    // Builds square params of side size; every margin starts at contentPadding and left/top add an
    // offset, so contentPadding 4 with left 16 gives leftMargin 20.
    private fun createLayoutParams(
        size: Int,
        left: Int,
        top: Int,
    ) = LayoutParams(size, size).apply {
        leftMargin = contentPadding + left
        topMargin = contentPadding + top
        rightMargin = contentPadding
        bottomMargin = contentPadding
    }

    fun setImageResource(resource: Int) {
        icon.setImageResource(resource)
    }

    fun setExpanded(value: Boolean) {
        // Repeating the current value returns early, so no animation or relayout runs.
        if (value == expanded) {
            return
        }

        // When detached, the layout is marked stale so updateLayout applies the new geometry on
        // the next pass. The animation targets mirror updateLayout's values.
        if (isAttachedToWindow) {
            // Attached changes are only animated and needUpdate is not set here, so the animators'
            // end values become the children's layout.
            AnimatorSet().apply {
                if (value) {
                    playTogether(
                        ObjectAnimator.ofInt(plusIcon, SizeProperty, size),
                        ObjectAnimator.ofInt(plusIcon.background, "alpha", 0),
                        ObjectAnimator.ofInt(plusIcon, MarginLayoutParamsPropertyX, contentPadding),
                        ObjectAnimator.ofInt(plusIcon, MarginLayoutParamsPropertyY, contentPadding),
                        ObjectAnimator.ofInt(icon, MarginLayoutParamsPropertyX, size + contentPadding),
                    )
                } else {
                    val i = (size * (1 - ratio)).roundToInt()
                    val c = (size * ratio).roundToInt()

                    playTogether(
                        ObjectAnimator.ofInt(plusIcon, SizeProperty, c),
                        ObjectAnimator.ofInt(plusIcon.background, "alpha", 255),
                        ObjectAnimator.ofInt(plusIcon, MarginLayoutParamsPropertyX, contentPadding + i),
                        ObjectAnimator.ofInt(plusIcon, MarginLayoutParamsPropertyY, contentPadding + i),
                        ObjectAnimator.ofInt(icon, MarginLayoutParamsPropertyX, contentPadding + 0),
                    )
                }
            }.start()
        }
        expanded = value
        if (!isAttachedToWindow) {
            needUpdate = true
        }
    }
}
