/*
 * Popup that keeps a dropped-down tooltip attached to its anchor. After showing, it registers a
 * pre-draw observer on the anchor that re-runs update with the same offsets and size, and it
 * points the tooltip's arrow at the anchor. Dismissing cancels the observer and clears the arrow
 * anchor. The tooltip view is found in setContentView, so content must be set before showing.
 */
package gardenor.widget

import android.view.View
import android.widget.PopupWindow

import com.gardenor.common.R

import gardenor.view.PreDrawObserver

/** Popup tooltip view. */
class TooltipPopup : PopupWindow() {
    private var tooltipView: TooltipView? = null

    private var preDrawObserver: PreDrawObserver<View>? = null

    override fun dismiss() {
        super.dismiss()

        preDrawObserver?.cancel()
        tooltipView?.setArrowAnchor(null)
    }

    override fun setContentView(contentView: View?) {
        // The content itself is used if it is a TooltipView; otherwise it is looked up by id, and
        // the result stays null if neither finds one.
        setTooltipView(contentView as? TooltipView ?: contentView?.findViewById<TooltipView>(R.id.tooltip))
        super.setContentView(contentView)
    }

    override fun showAsDropDown(anchor: View, xoff: Int, yoff: Int, gravity: Int) {
        super.showAsDropDown(anchor, xoff, yoff, gravity)

        // the popup position is updated whenever the anchor is about to be drawn

        preDrawObserver?.cancel()
        preDrawObserver = PreDrawObserver(anchor, object : PreDrawObserver.Callback<View> {
            override fun onViewReady(view: View) : Boolean {
                update(anchor, xoff, yoff, width, height)
                return false
            }
        })

        tooltipView?.setArrowAnchor(anchor)
    }

    private fun setTooltipView(view: TooltipView?) {
        tooltipView = view
    }
}
