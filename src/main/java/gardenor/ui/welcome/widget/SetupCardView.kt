package gardenor.ui.welcome.widget

import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.util.Property
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent
import android.widget.ImageButton
import android.widget.TextView
import androidx.cardview.widget.CardView
import gardenor.R
import gardenor.utils.useAndRecycle
import gardenor.view.invisible
import gardenor.view.show
import gardenor.widget.CompositeBadgeView

/**
 * Card for setup pages showing a badge and a title, with a content container that can be
 * expanded or collapsed with the info button.
 */
class SetupCardView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null
) : CardView(
  context,
  attrs,
) {

  /**
   * Inflating here calls addView, and the first addView sets content. So content is set before the
   * init block and before any XML children are added.
   */
  private val titleView: TextView = run {
    inflate(context, R.layout.layout_setup_card_view, this)
    findViewById(android.R.id.title)
  }

  /** Title of the card */
  var title: String? = null
    set(value) {
      titleView.text = value
      field = value
    }

  /** Badge of the card */
  val badgeView: CompositeBadgeView

  init {
    // attach expand/collapse toggle to button
    findViewById<ImageButton>(R.id.setupCardInfo).setOnClickListener { toggle() }

    badgeView = findViewById(R.id.setupCardBadge)

    // load custom attributes
    context.obtainStyledAttributes(attrs, R.styleable.SetupCardView).useAndRecycle { val typedArray = this
      title = typedArray.getString(6)
      with(badgeView) {
        badge.icon = typedArray.getDrawable(2)
        badge.color = typedArray.getColor(3, 0)
        badge.background = typedArray.getDrawable(0)
        mini.icon = typedArray.getDrawable(4)
        mini.color = typedArray.getColor(5, 0)
        mini.background = typedArray.getDrawable(1)
      }
      val appearance = typedArray.getResourceId(7, 0)
      // A resource id of 0 means no appearance was given, so the inflated title style is kept.
      if (appearance != 0) {
        titleView.setTextAppearance(context, appearance)
      }
    }
  }

  /** Card expansion state with animation where true indicates it is expanded or false otherwise */
  var isExpanded = false
    set(value) {
      // animate slide up/down
      if (this::content.isInitialized) {
        // Measuring at the current width with an unspecified height gives the content's natural
        // height. That height is the target of the expand animation.
        val endHeight = if (value) {
          content.measure(
            MeasureSpec.makeMeasureSpec(content.width, MeasureSpec.EXACTLY),
            MeasureSpec.UNSPECIFIED,
          )
          content.getChildAt(0).show()
          content.measuredHeight
        } else {
          // The child is hidden at once and stays laid out. The container then animates from its
          // height down to 0.
          content.getChildAt(0).invisible()
          0
        }
        // Each frame writes layoutParams.height through heightProperty, so the container grows or
        // shrinks over 300 ms.
        ObjectAnimator.ofInt(content.layoutParams, heightProperty, endHeight).apply {
          duration = 300
        }.start()
      }
      field = value
      content.sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED)
    }

  /** Content container view */
  private lateinit var content: ViewGroup

  /** Wrapper to allow animating setLayoutParams#height with ObjectAnimator */
  private val heightProperty = object : Property<ViewGroup.LayoutParams, Int>(
    Int::class.java,
    "height",
  ) {

    override fun get(params: ViewGroup.LayoutParams) =
      params.height

    override fun set(params: ViewGroup.LayoutParams, height: Int) {
      // The params are reassigned rather than only changing height, because setLayoutParams
      // requests a new layout and applies each frame.
      content.layoutParams = params.apply { this.height = height }
    }
  }

  /** Toggles the [isExpanded] state of the card's [content] */
  fun toggle() {
    isExpanded = !isExpanded
  }

  override fun addView(child: View, index: Int, params: ViewGroup.LayoutParams?) {
    /*
     * hook into internal layout mechanics to access the content container and fill it not with
     * this CardView directly but instead add it to the desired content container provided by
     * android.R.id.content in the included layout. the current implementation expects this
     * attribute to be provided to wrap a ViewGroup.
     */
    if (!this::content.isInitialized) {
      // first addView is the content container for our own layout
      content = child.findViewById(android.R.id.content)
      super.addView(child, index, params)
    } else {
      // Every later child, including children declared in XML, goes into the content container at
      // the requested index.
      content.addView(child, index, params)
    }
  }
}
