/*
 * Counter card showing a title, an icon, an optional action button, a color strip and a number,
 * all configurable from XML. The constructor inflates the layout, child views are then found
 * lazily on first use, and the public properties write straight through to them. animateCount
 * drives the displayed number through CountProperty, which reads and writes the count property, so
 * every animation frame updates the text.
 */
package gardenor.ui.dashboard.widget

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.Property
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.StringRes
import androidx.cardview.widget.CardView
import gardenor.R
import gardenor.view.getString2
import gardenor.view.setTextStyle
import gardenor.widget.DebouncedOnClickListener

class DashboardCounterView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : CardView(context, attrs) {

    /**
     * A null count renders as a dash; the null initializer skips this setter, so the text stays as
     * the layout defines it until the first assignment.
     */
    var count: Int? = null
        set(value) {
            countView.text = value?.toString() ?: "-"
            field = value
        }

    var icon: Drawable?
        get() = iconView.drawable
        set(value) {
            iconView.setImageDrawable(value)
        }

    var button: Drawable?
        get() = buttonView.drawable
        set(value) {
            buttonView.setImageDrawable(value)
        }

    var buttonContentDescription: CharSequence?
        get() = buttonView.contentDescription
        set(value) {
            buttonView.contentDescription = value
        }

    var title: CharSequence
        get() = titleView.text
        set(value) {
            titleView.text = value
        }

    @ColorInt
    var colorIndicator = 0
        set(value) {
            colorIndicatorView.setBackgroundColor(value)
            field = value
        }

    /**
     * Unsynchronized lazy lookup, so first access must come from a single thread and only after
     * init has inflated the layout.
     */
    private val titleView: TextView by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<TextView>(android.R.id.title)
    }

    private val countView: TextView by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<TextView>(R.id.count)
    }

    private val iconView: ImageView by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<ImageView>(android.R.id.icon)
    }

    private val buttonView: ImageButton by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<ImageButton>(com.gardenor.application.R.id.button)
    }

    private val colorIndicatorView: View by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<View>(R.id.colorIndicator)
    }

    init {
        inflate(context, R.layout.dashboard_manager_card_view, this)

        context.obtainStyledAttributes(attrs, R.styleable.DashboardCounterView).let { a ->

            title = a.getString(5).orEmpty()
            icon = a.getDrawable(3)
            button = a.getDrawable(4)
            buttonContentDescription = a.getString(1)
            // A missing attribute yields -1 and zero is rejected too, so both become null and show
            // a dash; for example 0 displays as a dash while 5 displays as 5.
            count = a.getInteger(2, -1).takeIf { it > 0 }
            colorIndicator = a.getColor(0, colorIndicator)
            val titleAppearance = a.getResourceId(6, 0)
            if (titleAppearance > 0) {
                titleView.setTextStyle(titleAppearance)
                countView.setTextStyle(titleAppearance)
            }
            a.recycle()
        }
    }

    /**
     * The caller's lambda is wrapped in a DebouncedOnClickListener built with 1000L; passing null
     * hides the button and leaves a wrapper that invokes nothing.
     */
    fun setButtonClickListener(listener: (() -> Unit)?) {
        buttonView.setOnClickListener(object : DebouncedOnClickListener(1000L) {
            override fun onDebouncedClick(v: View) {
                listener?.invoke()
            }
        })
        buttonView.visibility = if (listener == null) GONE else VISIBLE
    }

    fun setButtonContentDescription(@StringRes resourceId: Int) {
        buttonContentDescription = getString2(resourceId)
    }

    /**
     * Returns an unstarted 500 ms animator from the current count to the target, so the caller
     * must start it; from a null count, animating to 10 steps the text from 0 up to 10.
     */
    fun animateCount(count: Int): Animator {
        return ObjectAnimator.ofInt(this, CountProperty, count).setDuration(500L)
    }

    object CountProperty : Property<DashboardCounterView, Int>(Int::class.java, "count") {

        /**
         * Treats an unset count as 0 so an animation can begin from the dash state.
         */
        override fun get(view: DashboardCounterView): Int = view.count ?: 0

        override fun set(view: DashboardCounterView, value: Int) {
            view.count = value
        }
    }
}
