/*
 * Base for MvRx fragments that can inflate its layout through a themed inflater. It reports each
 * resume to analytics and, if the layout contains the accessibility alert, shows or hides that
 * alert. Subclasses pass the layout and an optional theme to the constructor, and onCreateView
 * chooses how to inflate from those two fields.
 */
package gardenor.ui

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.annotation.LayoutRes
import androidx.annotation.StyleRes
import androidx.constraintlayout.widget.ConstraintLayout
import com.airbnb.mvrx.BaseMvRxFragment
import gardenor.R
import gardenor.analytics.Analytics
import gardenor.analytics.trackFragment
import gardenor.di.android.scopeOf
import gardenor.service.accessibility.GardenorAccessibilityService
import gardenor.ui.setup.SetupAccessibilityActivity
import gardenor.utils.createThemeWrapper
import gardenor.view.gone
import gardenor.view.setClickAction
import gardenor.view.show

abstract class BaseFragment : BaseMvRxFragment {

    /**
     * The scope is looked up when the fragment is constructed, but Analytics is only fetched from
     * it on first access.
     */
    protected val analytics: Analytics by scopeOf(this).let { scope -> lazy { scope.get<Analytics>() } }

    @LayoutRes
    private var layoutRes: Int = 0

    @StyleRes
    private var themeRes: Int = 0

    constructor() : super()

    constructor(@LayoutRes layoutRes: Int, @StyleRes themeRes: Int = 0) : super(layoutRes) {
        this.layoutRes = layoutRes
        this.themeRes = themeRes
    }

    /**
     * Left empty so that subclasses need not render state.
     */
    override fun invalidate() {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // A layout of 0 (the no-argument constructor) yields no view. A nonzero theme inflates
        // with an inflater cloned onto a theme-wrapped activity context. Otherwise the base
        // Fragment inflates the layout given to super.
        return when {
            layoutRes == 0 -> null
            themeRes != 0 -> inflater.cloneInContext(requireActivity().createThemeWrapper(themeRes)).inflate(layoutRes, container, false)
            else -> super.onCreateView(inflater, container, savedInstanceState)
        }
    }

    override fun onResume() {
        super.onResume()
        trackFragment(analytics, this)
        updateAccessibilityAlert()
    }

    // Shows a repair prompt while the accessibility service is permitted but not connected
    private fun updateAccessibilityAlert() {
        view?.findViewById<ConstraintLayout>(R.id.asAlertLayout)?.apply {
            val context = requireContext()
            if (GardenorAccessibilityService.isPermittedButDisconnected(context)) {
                show()
                // The click action is set again on every resume, and a layout that has the alert
                // must also contain the repair button.
                requireView().findViewById<Button>(R.id.asAlertRepairButton).setClickAction {
                    val activity = requireActivity()
                    activity.startActivity(Intent(activity, SetupAccessibilityActivity::class.java))
                }
            } else
                gone()
        }
    }


}
