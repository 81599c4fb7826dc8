/*
 * Receives Glide image loads for a CompositeBadgeView and applies them to its badge: a loaded
 * drawable becomes the badge background, a failure shows the error drawable as the icon on a fixed
 * surface background, and clearing empties both background and icon.
 */
package gardenor.utils

import android.graphics.drawable.Drawable
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition
import gardenor.R
import gardenor.view.getDrawableRes
import gardenor.view.getThemeAttribute
import gardenor.widget.CompositeBadgeView

class CompositeBadgeViewTarget(view: CompositeBadgeView) : CustomViewTarget<CompositeBadgeView, Drawable>(view) {
    /**
     * Glide may pass a null error drawable; it is set as the icon regardless.
     */
    override fun onLoadFailed(drawable: Drawable?) {
        with(view) {
            badge.background = getDrawableRes(R.drawable.rounded_rectangle_surface200)
            badge.icon = drawable
            badge.color = getThemeAttribute(R.attr.colorSurface400)
        }
    }

    override fun onResourceCleared(placeholder: Drawable?) {
        with(view) {
            badge.background = null
            badge.icon = null
        }
    }

    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
        with(view) {
            badge.background = resource
            badge.icon = null
        }
    }
}
