/*
 * Card widget that inflates its own layout, looks up its child views once, then fills them from
 * XML attributes. Each public property keeps its value in a backing field and pushes it into the
 * matching child view from its setter, so assigning a property later updates the screen at once.
 * The action and close buttons only forward click listeners supplied by the caller.
 */
package gardenor.ui.dashboard.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView
import androidx.cardview.widget.CardView
import gardenor.R
import gardenor.widget.CompositeBadgeView

class DashboardCardView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : CardView(context, attrs) {

    /**
     * Initializers like this one set the backing field directly without running the setter, which
     * matters because the child views are not yet assigned when they run.
     */
    var icon: Drawable? = null
        set(value) {
            compositeIcon.badge.icon = value
            field = value
        }

    var backgroundIcon: Drawable? = null
        set(value) {
            compositeIcon.badge.background = value
            field = value
        }

    var iconColor: Int = 0
        set(value) {
            compositeIcon.badge.color = value
            field = value
        }

    var buttonText: String? = null
        set(value) {
            button.text = value
            field = value
        }

    var title: String? = null
        set(value) {
            titleView.text = value
            field = value
        }

    var description: String? = null
        set(value) {
            descriptionView.text = value
            field = value
        }

    private val titleView: TextView
    private val descriptionView: TextView
    private val compositeIcon: CompositeBadgeView
    private val button: Button
    private val close: ImageButton
    private var resourceId = 0

    /**
     * Views must be looked up before the attributes are read, because assigning icon, title and
     * the rest runs setters that touch those views.
     */
    init {
        FrameLayout.inflate(context, R.layout.dashboard_card_view, this)

        titleView = findViewById(android.R.id.title)
        descriptionView = findViewById(com.gardenor.application.R.id.description)
        compositeIcon = findViewById(R.id.dashboardCompositeIcon)
        button = findViewById(com.gardenor.application.R.id.button)
        close = findViewById(R.id.close)

        // The numbers are positions in the generated DashboardCardView styleable array; missing
        // color and resource attributes fall back to the current field values.
        context.obtainStyledAttributes(attrs, R.styleable.DashboardCardView).let { a ->
            icon = a.getDrawable(3)
            iconColor = a.getColor(4, iconColor)
            backgroundIcon = a.getDrawable(0)
            title = a.getString(6)
            description = a.getString(2)
            buttonText = a.getString(5)
            resourceId = a.getResourceId(7, resourceId)
            close.contentDescription = a.getString(1)
            a.recycle()
        }
    }

    fun setActionClickListener(listener: View.OnClickListener) {
        button.setOnClickListener(listener)
    }

    fun setCloseClickListener(listener: View.OnClickListener) {
        close.setOnClickListener(listener)
    }
}
