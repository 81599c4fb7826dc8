/*
 * Card that inflates its own layout and shows a title, an optional subtitle, a composite icon with
 * a main and a mini badge, an action button and a colour indicator. The values come from XML
 * attributes in init and can be changed later through the properties or setAllIconResources. Each
 * property setter writes the value to its child view and then stores it. Children declared inside
 * the card in XML are moved into an inner content group. The button's visibility follows whether a
 * click listener is set.
 */
package gardenor.ui.getting_started

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.cardview.widget.CardView
import androidx.core.widget.TextViewCompat

import gardenor.R
import gardenor.widget.CompositeBadgeView

class GettingStartedCardView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : CardView(context, attrs) {
    /**
     * The initializer sets the field without running the setter, so declaring it before the
     * lateinit views does not touch them.
     */
    var title: String? = null
        set(value) {
            titleView.text = value
            field = value
        }

    var subtitle: String? = null
        set(value) {
            subtitleView.text = value
            // Null or empty hides the subtitle and lets the title wrap, centred vertically;
            // otherwise the title sits at the bottom and the subtitle at the top, each limited to
            // one line.
            if (value.isNullOrEmpty()) {
                subtitleView.visibility = View.GONE
                titleView.gravity = Gravity.CENTER_VERTICAL
                titleView.setSingleLine(false)
            } else {
                subtitleView.visibility = View.VISIBLE
                titleView.gravity = Gravity.BOTTOM
                titleView.setSingleLine(true)
                subtitleView.gravity = Gravity.TOP
                subtitleView.setSingleLine(true)
            }
            field = value
        }

    /**
     * The next three properties feed the main badge and the three after them the mini badge of the
     * composite icon.
     */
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

    var colorIndicator: Int = 0
        set(value) {
            colorIndicatorView.setBackgroundColor(value)
            field = value
        }

    private lateinit var titleView: TextView
    private lateinit var subtitleView: TextView
    private lateinit var compositeIconView: CompositeBadgeView
    private lateinit var buttonView: ImageButton
    private lateinit var colorIndicatorView: View

    /**
     * Null until the first child arrives; that child is the layout inflated in init, and its
     * gtContent group then takes every later child.
     */
    private var content: ViewGroup? = null

    init {
        // Attaching the layout to this card goes through addView, which captures gtContent before
        // any XML children are added.
        inflate(context, R.layout.getting_started_card_view, this)
        titleView = findViewById(android.R.id.title)
        subtitleView = findViewById(android.R.id.summary)
        compositeIconView = findViewById(R.id.cardViewCompositeIcon)
        buttonView = findViewById(R.id.imageButton)
        colorIndicatorView = findViewById(R.id.colorIndicator)

        // Indices into R.styleable.GettingStartedCardView
        val styled = context.obtainStyledAttributes(attrs, R.styleable.GettingStartedCardView)
        this.title = styled.getString(9)
        // The assignments run the setters, so the views must already be found; a missing subtitle
        // attribute gives null and hides the subtitle.
        this.subtitle = styled.getString(8)
        this.icon = styled.getDrawable(3)
        this.iconColor = styled.getColor(5, 0)
        this.iconMiniColor = styled.getColor(7, 0)
        this.backgroundIcon = styled.getDrawable(0)
        this.iconMini = styled.getDrawable(6)
        this.backgroundIconMiniBadge = styled.getDrawable(1)
        button = styled.getDrawable(4)
        colorIndicator = styled.getColor(2, 0)

        val textAppearanceRes =
            styled.getResourceId(
                10,
                0
            )
        // Zero means no text appearance was given; only the title is restyled.
        if (textAppearanceRes > 0) {
            TextViewCompat.setTextAppearance(titleView, textAppearanceRes)
        }
        styled.recycle()

        // A tap on the button is reported as a tap on the card, reaching the listener given to
        // setOnClickListener.
        buttonView.setOnClickListener {
            performClick()
        }
    }

    /**
     * The first child goes to the card itself and its gtContent view, cast to ViewGroup, becomes
     * the container; that lookup must find one. Later children keep their index and params but
     * land in that container.
     */
    override fun addView(child: View, index: Int, params: ViewGroup.LayoutParams?) {
        val c = content
        if (c == null) {
            content = child.findViewById<View>(R.id.gtContent) as ViewGroup
            super.addView(child, index, params)
        } else {
            c.addView(child, index, params)
        }
    }

    override fun setOnClickListener(l: OnClickListener?) {
        super.setOnClickListener(l)
        // A card listener shows the button and null hides it.
        buttonView.visibility = if (l == null) View.GONE else View.VISIBLE
    }

    /**
     * Replaces the forwarding listener set in init, so button taps stop reaching the card's
     * listener; null hides the button.
     */
    fun setButtonClickListener(listener: OnClickListener?) {
        buttonView.setOnClickListener(listener)
        buttonView.visibility = if (listener == null) View.GONE else View.VISIBLE
    }

    /**
     * Same as setAllIconResources with no sizes or insets.
     */
    fun setIcons(
        @DrawableRes icon: Int, @DrawableRes backgroundIcon: Int?, color: Int?,
        @DrawableRes miniIcon: Int?, @DrawableRes backgroundMiniIcon: Int?, miniColor: Int?
    ) = setAllIconResources(
        icon = icon,
        backgroundIcon = backgroundIcon,
        color = color,
        miniIcon = miniIcon,
        backgroundMiniIcon = backgroundMiniIcon,
        miniColor = miniColor
    )

    /**
     * Writes straight to the badge views, so the icon and colour properties keep their earlier
     * values. Null size, colour or background arguments leave the current badge values in place.
     */
    fun setAllIconResources(
        @DrawableRes icon: Int, @DrawableRes backgroundIcon: Int?, color: Int?, iconSize: Int? = null, iconInset: Int? = null,
        @DrawableRes miniIcon: Int?, @DrawableRes backgroundMiniIcon: Int?, miniColor: Int?, miniIconSize: Int? = null, miniIconInset: Int? = null
    ) {
        compositeIconView.badge.icon = context.getDrawable(icon)
        iconSize?.let { compositeIconView.badge.iconSize = it }
        color?.let { compositeIconView.badge.color = it }
        if (backgroundIcon != null) {
            compositeIconView.badge.background = context.getDrawable(backgroundIcon)
        }
        // miniIconSize and miniColor are applied only together with a mini icon.
        if (miniIcon != null) {
            compositeIconView.mini.icon = context.getDrawable(miniIcon)
            miniIconSize?.let { compositeIconView.mini.iconSize = it }
            miniColor?.let { compositeIconView.mini.color = it }
        }
        if (backgroundMiniIcon != null) {
            compositeIconView.mini.background = context.getDrawable(backgroundMiniIcon)
        }
    }
}
