/*
 * Base fragment for dashboard widgets. It inflates a shared layout and then asks subclasses for an
 * empty view, a content view and an info screen, which it appends to two flippers. The outer
 * flipper switches among loading, empty and content through showState. The inner flipper turns
 * between the widget and its info screen when the info button is pressed, and the button's icon
 * and accessibility text follow the side shown. InfoView is the default panel, with a title, a
 * description and an optional button.
 */
package gardenor.ui.dashboard

import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView
import android.widget.ViewAnimator
import android.widget.ViewFlipper
import androidx.annotation.ColorInt
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import gardenor.R
import gardenor.animation.FlipAnimationFactory
import gardenor.ui.BaseFragment
import gardenor.view.getString2
import gardenor.view.gone
import gardenor.view.setClickAction
import gardenor.view.show
import gardenor.widget.setOnDebouncedClickListener

abstract class ContentInfoViewFragment : BaseFragment(R.layout.dashboard_widget_fragment) {
    /**
     * The layout supplies this flipper's own children; onCreateView appends the empty and content
     * views after them.
     */
    private lateinit var viewFlipper: ViewFlipper
    private lateinit var infoViewFlipper: ViewAnimator

    private lateinit var titleView: TextView
    private lateinit var subtitleView: TextView
    private lateinit var colorIndicatorView: View
    private lateinit var infoButton: ImageButton


    protected lateinit var emptyView: View
    protected lateinit var contentView: View


    private var state = State.LOADING

    /**
     * True when index 1 is displayed. That child is the appended info screen when the layout puts
     * exactly one child before it.
     */
    val isInfoShown get() = infoViewFlipper.displayedChild == 1

    /**
     * The resource overloads resolve through the fragment's getString, so they need an attached
     * fragment.
     */
    fun setTitle(@StringRes text: Int) = setTitle(getString(text))
    /**
     * These setters touch lateinit views, so calling them before onCreateView throws
     * UninitializedPropertyAccessException.
     */
    fun setTitle(text: CharSequence) {
        titleView.text = text
    }

    fun setSubtitle(@StringRes text: Int) = setSubtitle(getString(text))
    fun setSubtitle(text: CharSequence) {
        subtitleView.text = text
    }

    fun setColorIndicator(@ColorInt color: Int) {
        colorIndicatorView.setBackgroundColor(color)
    }

    /**
     * The container only supplies a context here; the view must not be attached to it, because
     * onCreateView adds it with match-parent, centred params.
     */
    open fun createEmptyView(
        inflater: LayoutInflater,
        container: ViewGroup,
        savedInstanceState: Bundle?
    ) : View = InfoView(container.context)

    abstract fun createContentView(
        inflater: LayoutInflater,
        container: ViewGroup,
        savedInstanceState: Bundle?
    ) : View

    open fun createInfoScreen(
        inflater: LayoutInflater,
        container: ViewGroup,
        savedInstanceState: Bundle?
    ): View = InfoView(container.context)

    /**
     * Targets index 1 (info) or 0 (widget), turning left-to-right with a 200 ms animation in both
     * directions.
     */
    fun flipInfoView(showInfo : Boolean) {
        if(showInfo) {
            FlipAnimationFactory.showChild(infoViewFlipper,FlipAnimationFactory.FlipDirection.LEFT_RIGHT,1, 200L)
        } else {
            FlipAnimationFactory.showChild(infoViewFlipper,FlipAnimationFactory.FlipDirection.LEFT_RIGHT,0, 200L)
        }
    }

    /**
     * LOADING always maps to child 0. EMPTY and CONTENT look up their index at call time, so they
     * hold however many children the layout declares.
     */
    fun showState(state : State) {
        viewFlipper.displayedChild =
        when(state) {
            State.LOADING -> 0
            State.EMPTY -> viewFlipper.indexOfChild(emptyView)
            State.CONTENT -> viewFlipper.indexOfChild(contentView)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // If the base class returns no view, the method stops here and every lateinit field stays
        // unset.
        val root = super.onCreateView(inflater, container, savedInstanceState) ?: return null
        titleView = root.findViewById(R.id.title)
        subtitleView = root.findViewById(R.id.subtitle)
        viewFlipper = root.findViewById(R.id.viewFlipper)
        infoViewFlipper = root.findViewById(R.id.infoViewFlipper)
        infoButton = root.findViewById(R.id.info)
        colorIndicatorView = root.findViewById(R.id.colorIndicator)

        // The empty view is appended before the content view; showState finds both by lookup, not
        // by fixed position.
        val emptyView = createEmptyView(inflater, viewFlipper, savedInstanceState)
        viewFlipper.addView(emptyView, FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT,
            Gravity.CENTER))
        this.emptyView = emptyView

        val contentView = createContentView(inflater, viewFlipper, savedInstanceState)
        viewFlipper.addView(contentView, FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT,
            Gravity.CENTER))

        this.contentView = contentView
        // A tap on the content area calls the subclass hook and does not flip the info screen.
        contentView.setClickAction {
            onInfoButtonClicked()
        }

        val infoScreen = createInfoScreen(inflater,infoViewFlipper,savedInstanceState)
        infoViewFlipper.addView(infoScreen, FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT,
            Gravity.CENTER
        ))
        // The icon branch reads isInfoShown after the flip, so it depends on displayedChild
        // already holding the new index. Example: from index 0, the flip goes to 1 and the button
        // shows the close icon.
        infoButton.setClickAction {
            flipInfoView(!this.isInfoShown)
            // a11y
            if(isInfoShown) {
                it.setImageResource(R.drawable.ic_close)
                it.contentDescription = getString(R.string.a11y_cross_close_infoscreen_icon)
            } else {
                it.setImageResource(R.drawable.ic_info)
                it.contentDescription = getString(R.string.a11y_dashboard_widget_i_icon)
            }
        }

        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Called when the content view is clicked; subclasses decide what happens.
     */
    abstract fun onInfoButtonClicked()

    enum class State {
        LOADING,
        EMPTY,
        CONTENT
    }

    /**
     * Inflates dashboard_info_view into itself during init. The lazy lookups run on first access,
     * after that inflation, and skip locking.
     */
    class InfoView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null
    ) : ConstraintLayout(context, attrs) {

        private val titleView by lazy(LazyThreadSafetyMode.NONE) {
            findViewById<TextView>(R.id.title)
        }

        private val descriptionView by lazy(LazyThreadSafetyMode.NONE) {
            findViewById<TextView>(R.id.message)
        }

        private val buttonView by lazy(LazyThreadSafetyMode.NONE) {
            findViewById<Button>(R.id.button)
        }

        init {
            inflate(context, R.layout.dashboard_info_view, this)
        }

        var title : CharSequence
            get() = titleView.text
            set(value) {
                titleView.text = value
            }

        var description : CharSequence
            get() = descriptionView.text
            set(value) {
                descriptionView.text = value
            }

        fun setTitle(@StringRes res: Int) {
            title = getString2(res)

        }

        fun setDescription(@StringRes res: Int) {
            description = getString2(res)
        }

        /**
         * A resource id of 0 hides the button. Any other id sets the text, shows the button and
         * installs a debounced listener that runs action.
         */
        fun setButton(@StringRes res: Int, action: () -> Unit = {}) {
            if (res == 0) {
                buttonView.gone()
            } else {
                buttonView.setText(res)
                buttonView.show()
                buttonView.setOnDebouncedClickListener {
                    action()
                }
            }
        }
    }

}
