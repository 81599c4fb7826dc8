/*
 * Shows one icon inside an inflated badge layout and takes the icon and background drawable from
 * XML attributes. The icon, iconSize and color setters act on the inner iconView, while background
 * applies to the whole badge.
 */
package gardenor.widget

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.gardenor.common.R
import gardenor.utils.useAndRecycle

open class BadgeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle) {

    private var iconView: ImageView

    init {
        inflate(context, R.layout.layout_badge_view, this)
        // iconView has to be found before the attributes are applied, because the icon setter
        // writes through it.
        iconView = findViewById(R.id.badgeIcon)

        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.BadgeView)
        typedArray.useAndRecycle {
            icon = getDrawable(R.styleable.BadgeView_icon)
            background = getDrawable(R.styleable.BadgeView_backgroundBadge)
        }
    }

    /**
     * Kotlin runs this initializer after the init block, so the field is reset to iconView's
     * current drawable without running the setter.
     */
    open var icon: Drawable? = iconView.drawable
        set(value) {
            iconView.setImageDrawable(value)
            field = value
        }

    var iconSize: Int = 0
        set(value) {
            val params = iconView.layoutParams
            params.width = value
            params.height = value
            iconView.layoutParams = params
            field = value
        }

    var color: Int = 0
        set(value) {
            iconView.setColorFilter(value, PorterDuff.Mode.SRC_IN)
            field = value
        }
}
