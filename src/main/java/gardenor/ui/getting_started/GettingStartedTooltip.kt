/*
 * A tooltip view for the getting-started tutorial that shows a title and a colour strip, both read
 * from XML attributes at construction. Those values are stored in properties and copied into the
 * child views once onFinishInflate has bound them. Tapping the tooltip opens a confirmation
 * dialog. Confirming turns off the getting-started state manager, hides the view with a transition
 * and runs the optional finish callback, while cancelling changes nothing.
 */
package gardenor.ui.getting_started

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.widget.TextViewCompat
import androidx.transition.TransitionManager

import kotlin.jvm.JvmOverloads

import gardenor.R
import gardenor.di.Injectable
import gardenor.utils.getThemeColor
import gardenor.view.gone
import gardenor.widget.TooltipView

class GettingStartedTooltip @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : TooltipView(context, attrs, defStyleAttr), Injectable {

    var title: String? = null
        set(value) {
            // The child views are bound only in onFinishInflate, which runs after init. Values set
            // before that are kept in the backing field and applied there.
            if (::titleView.isInitialized) {
                titleView.text = value
            }
            field = value
        }

    var colorIndicator: Int = 0
        set(value) {
            // The same guard as title applies: an early value is only stored and is painted in
            // onFinishInflate.
            if (::colorIndicatorView.isInitialized) {
                colorIndicatorView.setBackgroundColor(value)
            }
            field = value
        }

    private var finishCallback: (() -> Unit)? = null

    private lateinit var titleView: TextView
    private lateinit var colorIndicatorView: View
    /**
     * The state manager is read only in the dialog's positive-button handler.
     */
    private val stateManagerLazy = scope.inject<GettingStartedStateManager>()
    private val gettingStartedStateManager: GettingStartedStateManager by stateManagerLazy

    /**
     * Zero means no text appearance was given, and onFinishInflate then keeps the layout's own
     * style.
     */
    private var titleTextAppearance = 0

    init {
        inflate(context, R.layout.getting_started_tooltip, this)
        context.obtainStyledAttributes(attrs, R.styleable.GettingStartedTooltip).apply {
            title = getString(R.styleable.GettingStartedTooltip_tooltipTitle)
            colorIndicator = getColor(R.styleable.GettingStartedTooltip_tooltipColor, 0)
            // The current value, 0, is the default, so a missing attribute leaves the layout's
            // style in place.
            titleTextAppearance =
                getResourceId(R.styleable.GettingStartedTooltip_tooltipTitleTextAppearance, titleTextAppearance)
            // Recycling the TypedArray is required once all attributes have been read, and it must
            // come after the last getter.
            recycle()
        }
        background.run {
            setRadius(resources.getDimension(R.dimen.radius_corners_default))
            setShadow(4F, 2F, 2F, context.getThemeColor(R.attr.colorOnSurface050GrayMedium), 1)
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        // The values stored during init, or set since, are pushed here, because these fields are
        // first assigned at this point.
        titleView = findViewById<TextView>(R.id.titleTooltip).apply {
            text = title
            if (titleTextAppearance > 0) {
                TextViewCompat.setTextAppearance(this, titleTextAppearance)
            }
        }

        colorIndicatorView = findViewById<View>(R.id.colorIndicator).apply {
            setBackgroundColor(colorIndicator)
        }

        // A click anywhere on the tooltip asks for confirmation rather than dismissing it
        // directly.
        setOnClickListener {
            leaveGsDialog()
        }
    }

    private fun leaveGsDialog() {
        AlertDialog.Builder(context).let { builder ->
            val message = resources.getString(R.string.gettingstarted_end_tutorial_popup_description)
            builder.setTitle(
                resources.getString(R.string.gettingstarted_end_tutorial_popup_title)
            )
            builder.setMessage(message)
            // The order matters. The flag is cleared first, any running animation is stopped, and
            // the transition begins before gone() so that the hide is animated. The callback runs
            // last, after the view is already hidden.
            builder.setPositiveButton(R.string.ok) { _, _ ->
                gettingStartedStateManager.isEnabled = false
                clearAnimation()
                TransitionManager.beginDelayedTransition(this)
                gone()
                finishCallback?.invoke()
            }
            // Cancelling only closes the dialog, so the tooltip and the tutorial state stay as
            // they were.
            builder.setNegativeButton(R.string.cancel) { dialog, _ ->
                dialog.cancel()
            }
            builder.show()
        }
    }

    /**
     * Only one callback is kept, so a later call replaces the earlier one.
     */
    fun setFinishCallback(callback: () -> Unit) {
        finishCallback = callback
    }
}
