package gardenor.drawable.progress

import android.content.Context
import androidx.swiperefreshlayout.widget.CircularProgressDrawable

/**
 * A spinning arc for indeterminate progress, drawn in the theme's accent color.
 */
class IndeterminateCircularProgressDrawable(context: Context) : CircularProgressDrawable(context) {

    init {
        setStyle(DEFAULT)
        val attrs = context.obtainStyledAttributes(intArrayOf(android.R.attr.colorAccent))
        setColorSchemeColors(attrs.getColor(0, 0xFF888888.toInt()))
        attrs.recycle()
    }
}
