/*
 * Fills the video variant of the welcome layout with a fixed surface background, the lookout
 * label, and the smart-field intro title. It sets the title and description colours the same way
 * for every user. Only the description string depends on whether the session user has a mobile
 * sign-up origin. The top window inset is applied as top padding, as on the other welcome pages.
 */
package gardenor.ui.welcome

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.ViewCompat
import gardenor.R
import gardenor.api.Session
import gardenor.di.android.scopeOf
import gardenor.ui.BaseFragment
import gardenor.utils.getThemeColor
import gardenor.view.show

class WelcomeOnBoardWidgetFragment : BaseFragment() {
    private val session: Session by scopeOf().let { scope -> lazy { scope.get<Session>() } }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        inflater.inflate(R.layout.welcome_on_board_content_with_video, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Requesting a new inset dispatch makes the listener receive insets. setPadding zeroes
        // every side except the top.
        ViewCompat.requestApplyInsets(view)
        view.setOnApplyWindowInsetsListener { _, insets ->
            view.setPadding(0, insets.systemWindowInsetTop, 0, 0)
            insets
        }

        view.setBackgroundColor(getThemeColor(R.attr.colorSurface050))

        // show() is called on the lookout label before its text is set.
        requireView().findViewById<TextView>(R.id.welcomeBeOnTheLookout)
            .show()

        requireView().findViewById<TextView>(R.id.welcomeBeOnTheLookout).text =
            resources.getString(R.string.welcomescreen_lookout_title)

        requireView().findViewById<TextView>(R.id.welcomeTitle).text =
            resources.getString(R.string.welcomescreen_smartfield_intro_title)
        requireView().findViewById<TextView>(R.id.welcomeTitle)
            .setTextColor(getThemeColor(R.attr.colorOnSurface050DefaultHigh))
        requireView().findViewById<TextView>(R.id.welcomeDescription)
            .setTextColor(getThemeColor(R.attr.colorOnSurface050DefaultHigh))
        // A null user or a false result selects the second-device description. The Session is
        // resolved from scope here, on first read.
        if (session.user?.hasMobileSignUpOrigin() == true) {
            requireView().findViewById<TextView>(R.id.welcomeDescription).text =
                resources.getString(R.string.welcomescreen_smartfield_intro_description)
        } else {
            requireView().findViewById<TextView>(R.id.welcomeDescription).text =
                resources.getString(R.string.welcomescreen_seconddevice_smartfield_intro_description)
        }
    }
}
