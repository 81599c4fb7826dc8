/*
 * Stacks a main BadgeView and a smaller MiniBadgeView from one inflated layout and configures both
 * from a single set of XML attributes. Colors are applied only when they are non-zero, and the
 * three sizes fall back to dimension resources. The mini badge hides itself whenever its icon or
 * background is set to null and shows itself otherwise, so its visibility follows whichever of
 * those setters ran last.
 */
package gardenor.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.annotation.Keep
import androidx.constraintlayout.widget.ConstraintLayout
import com.gardenor.common.R
import gardenor.utils.useAndRecycle
import gardenor.view.gone
import gardenor.view.show

class CompositeBadgeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle) {

    /**
     * Looked up on first access. The children exist only after the inflate call in init has run,
     * so nothing may touch these before that.
     */
    val badge: BadgeView by lazy {
        findViewById<BadgeView>(R.id.badgeLayout)
    }

    val mini: MiniBadgeView by lazy {
        findViewById<MiniBadgeView>(R.id.miniBadgeLayout)
    }

    init {
        inflate(context, R.layout.layout_composite_badge_view, this)

        // Attributes are skipped in the layout editor preview, which leaves the inflated defaults
        // in place.
        if (!isInEditMode) {
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.CompositeBadgeView)

            typedArray.useAndRecycle {
                // badge
                badge.icon = typedArray
                    .getDrawable(R.styleable.CompositeBadgeView_iconBadge)

                badge.background = typedArray
                    .getDrawable(R.styleable.CompositeBadgeView_backgroundBadge)

                // A color of 0 counts as unset, so a fully transparent color cannot be requested
                // here and the badge keeps its unfiltered icon.
                typedArray.getColor(R.styleable.CompositeBadgeView_iconBadgeColor, 0)
                    .takeIf { it != 0 }
                    ?.let { badge.color = it }

                // mini
                mini.icon = typedArray
                    .getDrawable(R.styleable.CompositeBadgeView_iconMiniBadge)

                // This runs after the mini icon is set, so it decides visibility: an icon with no
                // backgroundMiniBadge still leaves the mini badge gone.
                mini.background = typedArray
                    .getDrawable(R.styleable.CompositeBadgeView_backgroundMiniBadge)

                typedArray.getColor(R.styleable.CompositeBadgeView_iconMiniBadgeColor, 0)
                    .takeIf { it != 0 }
                    ?.let { mini.color = it }

                badge.iconSize = typedArray
                    .getDimensionPixelSize(
                        R.styleable.CompositeBadgeView_iconBadgeSize,
                        resources.getDimensionPixelSize(R.dimen.size_composite_badge_view_icon_default)
                    )

                mini.iconSize = typedArray
                    .getDimensionPixelSize(
                        R.styleable.CompositeBadgeView_iconMiniBadgeSize,
                        resources.getDimensionPixelSize(R.dimen.size_composite_badge_view_mini_icon_default)
                    )

                // Resizes the mini badge view itself, whereas iconSize resizes only its inner
                // icon.
                mini.badgeSize = typedArray
                    .getDimensionPixelSize(
                        R.styleable.CompositeBadgeView_backgroundMiniBadgeSize,
                        resources.getDimensionPixelSize(R.dimen.size_composite_badge_view_mini_background_default)
                    )
            }
        }
    }

    @Keep
    class MiniBadgeView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
    ) : BadgeView(context, attrs, defStyleAttr) {

        var badgeSize: Int = 0
            set(value) {
                val params = layoutParams
                params.width = value
                params.height = value
                layoutParams = params
                field = value
            }

        override var icon: Drawable?
            get() = super.icon
            set(value) {
                super.icon = value
                // BadgeView's init also assigns icon and background, so these overrides already
                // control visibility while the mini badge is being built.
                if (value == null) {
                    gone()
                } else {
                    show()
                }
            }

        override fun setBackground(background: Drawable?) {
            super.setBackground(background)
            if (background == null) {
                gone()
            } else {
                show()
            }
        }
    }
}
