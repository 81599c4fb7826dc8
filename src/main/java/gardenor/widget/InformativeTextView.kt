/*
 * Styles a text view as an informational note as soon as it is built: a tinted info icon on the
 * left, themed caption text, padding between icon and text, and a dedicated background. Both
 * constructors lead to the init block, so every instance gets this styling.
 */
package gardenor.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.gardenor.common.R
import gardenor.drawable.getTintedDrawable
import gardenor.utils.getThemeColor

class InformativeTextView : AppCompatTextView {

  @JvmOverloads
  constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs)

  constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

  init {
    applyStyle()
  }

  private fun applyStyle() {
    val icon = context.getTintedDrawable(R.drawable.ic_info, R.attr.colorBlue500)
    setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null)
    setTextColor(context.getThemeColor(R.attr.colorOnSurface100BlueHigh))
    // This runs after setTextColor, so if the caption style defines a text color, that color
    // replaces the one set just above.
    setTextAppearance(context, R.style.caption)
    compoundDrawablePadding = resources.getDimensionPixelSize(R.dimen.margin_standard)
    setBackgroundResource(R.drawable.background_informative_textview)
  }
}
