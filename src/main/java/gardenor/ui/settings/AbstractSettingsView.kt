/*
 * Base settings row that inflates the layout it is given into itself, takes the theme's selectable
 * background and fills icon, tint, title and subtitle from XML attributes. Child views are found
 * by id only on first access, so each id must exist in every layout a subclass passes in. Setting
 * the title or the subtitle rebuilds the content description from both texts.
 */
package gardenor.ui.settings

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.constraintlayout.widget.ConstraintLayout
import gardenor.R
import gardenor.utils.resolveThemeAttr

abstract class AbstractSettingsView<W : View>(
    context: Context,
    @LayoutRes private val layoutRes: Int,
    attrs: AttributeSet?
) : ConstraintLayout(context, attrs) {

    /**
     * Each lookup runs once on first read and is not synchronized, so these views must only be
     * touched on the thread that built the view.
     */
    private val titleLazy =
        lazy(LazyThreadSafetyMode.NONE) { findViewById<TextView>(gardenor.api.R.id.title) }
    private val subtitleLazy =
        lazy(LazyThreadSafetyMode.NONE) { findViewById<TextView>(com.gardenor.application.R.id.subtitle) }
    private val iconLazy =
        lazy(LazyThreadSafetyMode.NONE) { findViewById<ImageView>(gardenor.api.R.id.icon) }
    private val widgetLazy = lazy(LazyThreadSafetyMode.NONE) { findViewById<W>(R.id.widget) }

    val icon: ImageView
        get() = iconLazy.value

    val widget: W
        get() = widgetLazy.value

    open var title: CharSequence?
        get() = titleView.text
        set(value) {
            titleView.text = value
            // Built from the getters after the text is set, so a title of "Sound" and a subtitle
            // of "On" give "Sound. On".
            contentDescription = "$title. $subtitle"
        }

    open var subtitle: CharSequence?
        get() = subtitleView.text
        set(value) {
            subtitleView.text = value
            contentDescription = "$title. $subtitle"
        }

    private val subtitleView: TextView
        get() = subtitleLazy.value

    private val titleView: TextView
        get() = titleLazy.value

    init {
        // Inflation has to come first, because the attribute block below reads icon, title and
        // subtitle, which trigger the lazy lookups.
        inflate(context, layoutRes, this)

        // If the theme attribute does not resolve, the background is left as it was.
        val value = context.resolveThemeAttr(android.R.attr.selectableItemBackground)
        value?.resourceId?.also {
            setBackgroundResource(it)
        }

        // Attribute indices of R.styleable.AbstractSettingsView
        context.obtainStyledAttributes(attrs, R.styleable.AbstractSettingsView).apply {
            icon.setImageDrawable(getDrawable(0))
            icon.imageTintList = getColorStateList(1)

            // Title is set before subtitle, so the content description briefly holds the old
            // subtitle until the next line replaces it.
            title = getString(3)
            subtitle = getString(2)

            recycle()
        }
    }
}
