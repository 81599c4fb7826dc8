/*
 * A compound header view that inflates its own layout and exposes properties for title, subtitle,
 * a composite icon with a mini badge, an action button and a color indicator. Each property setter
 * pushes its value into the matching child view and stores it in a backing field. The init block
 * finds the children first and then applies the XML attributes through those same setters. The
 * action button's visibility follows whichever click listener was set last, either on the view
 * itself or on the button.
 */
package gardenor.ui.password

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.TextViewCompat
import gardenor.R
import gardenor.widget.CompositeBadgeView

class SubHeaderManagerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Declared defaults are stored without calling the setter; setters touch child views, so they
     * run only from init onward, after findViewById has filled them.
     */
    var title: String? = null
        set(value) {
            titleView.text = value
            field = value
        }

    var subtitle: String? = null
        set(value) {
            subtitleView.text = value

            // With no subtitle the title fills the height, centered and free to wrap; otherwise
            // the title sits at the bottom and the subtitle at the top, each on a single line.
            if (value.isNullOrEmpty()) {
                subtitleView.visibility = View.GONE
                titleView.gravity = Gravity.CENTER_VERTICAL
                titleView.isSingleLine = false
            } else {
                subtitleView.visibility = View.VISIBLE
                titleView.gravity = Gravity.BOTTOM
                titleView.isSingleLine = true
                subtitleView.gravity = Gravity.TOP
                subtitleView.isSingleLine = true
            }

            field = value
        }

    var icon: Drawable? = null
        set(value) {
            compositeIconView.badge.icon = value
            field = value
        }


    var backgroundIcon: Drawable? = null
        set(value) {
            compositeIconView.badge.background = value
            field = value
        }

    var iconColor: Int = 0
        set(value) {
            compositeIconView.badge.color = value
            field = value
        }

    var iconMini: Drawable? = null
        set(value) {
            compositeIconView.mini.icon = value
            field = value
        }


    var backgroundIconMiniBadge: Drawable? = null
        set(value) {
            compositeIconView.mini.background = value
            field = value
        }

    var iconMiniColor: Int = 0
        set(value) {
            compositeIconView.mini.color = value
            field = value
        }


    var button: Drawable? = null
        set(value) {
            buttonView.setImageDrawable(value)
            field = value
        }

    /**
     * Backed by colorIndicatorValue instead of a field, since the view's background cannot be read
     * back as a plain color int.
     */
    var colorIndicator: Int
        get() = colorIndicatorValue
        set(value) {
            colorIndicatorView.setBackgroundColor(value)
            colorIndicatorValue = value
        }

    private val titleView: TextView
    private val subtitleView: TextView
    private val compositeIconView: CompositeBadgeView
    private val buttonView: ImageButton
    private val colorIndicatorView : View
    private var colorIndicatorValue = 0


    init {
        ViewGroup.inflate(context, R.layout.sub_header_manager_view, this)
        titleView = findViewById(android.R.id.title)
        subtitleView = findViewById(android.R.id.summary)
        compositeIconView = findViewById(R.id.cardViewCompositeIcon)
        buttonView = findViewById(R.id.imageButton)
        colorIndicatorView = findViewById(R.id.colorIndicator)

        // Attributes are read by position in the styleable array, so each index must match the
        // attribute order of R.styleable.SubHeaderManagerView. Missing colors default to
        // transparent, and recycle runs only after every read.
        context.obtainStyledAttributes(attrs, R.styleable.SubHeaderManagerView).run {
            title = getString(9)
            subtitle = getString(8)
            icon = getDrawable(3)
            iconColor = getColor(5, Color.TRANSPARENT)
            iconMiniColor = getColor(7, Color.TRANSPARENT)
            backgroundIcon = getDrawable(0)
            iconMini = getDrawable(6)
            backgroundIconMiniBadge = getDrawable(1)
            button = getDrawable(4)
            colorIndicator = getColor(2, Color.TRANSPARENT)
            val titleStyleId = getResourceId(10, 0)

            // A title style is applied only when the attribute names a resource; 0 means none was
            // given.
            if (titleStyleId > 0) {
                TextViewCompat.setTextAppearance(titleView, titleStyleId)
            }

            recycle()
        }

        // By default a button tap is forwarded as a click on the whole view, so a listener set
        // with setOnClickListener also handles the button.
        buttonView.setOnClickListener { performClick() }
    }

    /**
     * Replaces that forwarding, so the button stops triggering the view's own listener; null also
     * hides the button.
     */
    fun setButtonClickListener(listener: View.OnClickListener?) {
        buttonView.setOnClickListener(listener)
        buttonView.visibility = if (listener == null) View.GONE else View.VISIBLE
    }

    override fun setOnClickListener(listener: View.OnClickListener?) {
        super.setOnClickListener(listener)
        // Clearing the view listener with null hides the button even if setButtonClickListener
        // gave it its own listener earlier.
        buttonView.visibility = if (listener == null) View.GONE else View.VISIBLE
    }
}
