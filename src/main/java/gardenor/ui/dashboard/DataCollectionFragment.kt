package gardenor.ui.dashboard

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.annotation.LayoutRes
import androidx.constraintlayout.widget.ConstraintLayout
import gardenor.R
import gardenor.animation.fadeIn
import gardenor.animation.fadeOutHide
import gardenor.widget.setOnDebouncedClickListener

abstract class DataCollectionFragment(@LayoutRes private val overlayLayoutRes: Int) :
        ContentInfoViewFragment() {

    /**
     * Hides the layout specified by [overlayLayoutRes] when [visible] is true and shows it
     * otherwise.
     */
    protected fun setOverlayVisible(visible: Boolean) {
        // Hiding does nothing when the overlay was never inflated or the view is gone.
        if (visible) {
            val layout  = view?.findViewById<ConstraintLayout>(
                    R.id.dataCollectionDisabledLayout)
            layout?.fadeOutHide(View.GONE)?.start()
        } else {
            // Inflate the layout only if not inflated already.
            if (view?.findViewById<ConstraintLayout>(
                            R.id.dataCollectionDisabledLayout) == null) {
                val inflater = LayoutInflater.from(requireContext())
                // The root view must exist and be a ViewGroup. The overlay layout must contain
                // dataCollectionDisabledLayout and iconClose.
                inflater.inflate(overlayLayoutRes, view as ViewGroup, true)
                requireView().findViewById<ImageButton>(R.id.iconClose).setOnDebouncedClickListener {
                    // Hide the overlay on user's explicit action and inform the decendent of any
                    // events.
                    setOverlayVisible(true)
                    // Runs after the hide has started, so subclasses see the overlay already
                    // fading out.
                    onOverlayDismissed()
                }
            }
            val layout  = requireView().findViewById<ConstraintLayout>(
                    R.id.dataCollectionDisabledLayout)
            // A hidden overlay stays inflated, so showing it again only fades it back in.
            layout.fadeIn().start()
        }
    }

    /**
     * Called when Data Collection overlay is being dismissed explicitly.
     */
    protected open fun onOverlayDismissed() {

    }
}
