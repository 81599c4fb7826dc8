/*
 * Fills the shared welcome_on_board_content layout with the tracker title and icon, then styles it
 * one of two ways depending on whether the session user has a mobile sign-up origin. Both branches
 * set the same properties: the root background, the description text, the placeholder circle, and
 * the colours of the title, the description and the icon. So every view ends up in a defined state
 * whichever branch runs. The Session is resolved lazily, here on first read inside onViewCreated.
 * The top window inset becomes top padding.
 */
package gardenor.ui.welcome

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.ViewCompat
import gardenor.R
import gardenor.api.Session
import gardenor.di.android.scopeOf
import gardenor.ui.BaseFragment
import gardenor.utils.getThemeColor
import gardenor.widget.setImageTintColor

class WelcomeOnBoardTrackerFragment : BaseFragment() {
    /**
     * The scope is captured when the fragment is constructed, but get<Session>() runs only on the
     * first read of session, which happens in onViewCreated.
     */
    private val session: Session by scopeOf().let { scope -> lazy { scope.get<Session>() } }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        inflater.inflate(R.layout.welcome_on_board_content, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Requesting a new inset dispatch makes the listener set next receive insets for this
        // view. setPadding replaces all four sides, so only the top inset is kept and the other
        // sides become zero. The insets are returned unchanged.
        ViewCompat.requestApplyInsets(view)
        view.setOnApplyWindowInsetsListener { _, insets ->
            view.setPadding(0, insets.systemWindowInsetTop, 0, 0)
            insets
        }

        // requireView() returns the view passed to this method, because onCreateView returned it.
        requireView().findViewById<TextView>(R.id.welcomeTitle).text =
            resources.getString(R.string.welcome_trackermanager_title)

        requireView().findViewById<ImageView>(R.id.welcomePlaceHolderIcon).setImageResource(R.drawable.ic_tracker)

        // A null user or a false result both take the else branch.
        if (session.user?.hasMobileSignUpOrigin() == true) {
            view.setBackgroundColor(getThemeColor(R.attr.colorTrackerMain))
            requireView().findViewById<TextView>(R.id.welcomeDescription).text =
                resources.getString(R.string.welcome_trackermanager_description)
            requireView().findViewById<View>(R.id.welcomePlaceHolderBackground).background =
                requireContext().getDrawable(R.drawable.circle_tracker800)
            requireView().findViewById<TextView>(R.id.welcomeTitle)
                .setTextColor(getThemeColor(R.attr.colorOnTrackerDefaultHigh))
            requireView().findViewById<TextView>(R.id.welcomeDescription)
                .setTextColor(getThemeColor(R.attr.colorOnTrackerDefaultHigh))
            requireView().findViewById<ImageView>(R.id.welcomePlaceHolderIcon)
                .setImageTintColor(getThemeColor(R.attr.colorOnTrackerDefaultHigh))
        } else {
            // This branch uses surface colours for the background and text, and tints the icon
            // with the tracker colour instead.
            view.setBackgroundColor(getThemeColor(R.attr.colorSurface900))

            requireView().findViewById<TextView>(R.id.welcomeTitle)
                .setTextColor(getThemeColor(R.attr.colorOnSurface900DefaultHigh))

            requireView().findViewById<TextView>(R.id.welcomeDescription).text =
                resources.getString(R.string.welcome_seconddevice_trackermanager_description)

            requireView().findViewById<View>(R.id.welcomePlaceHolderBackground).background =
                requireContext().getDrawable(R.drawable.circle_surface800)

            requireView().findViewById<TextView>(R.id.welcomeDescription)
                .setTextColor(getThemeColor(R.attr.colorOnSurface900DefaultHigh))

            requireView().findViewById<ImageView>(R.id.welcomePlaceHolderIcon)
                .setImageTintColor(getThemeColor(R.attr.colorTrackerMain))
        }
    }
}
