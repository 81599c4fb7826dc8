/*
 * Turns the shared welcome_on_board_content layout into a user greeting. It hides the placeholder
 * circle and its icon, and shows the alternate image view with a devices illustration. It chooses
 * the title and description strings by the session user's sign-up origin. Binding runs in
 * onCreateView on the freshly inflated root before it is returned, so it cannot use requireView().
 * Inset padding is attached later, in onViewCreated.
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

class WelcomeOnBoardUserFragment : BaseFragment() {
    private val session: Session by scopeOf().let { scope -> lazy { scope.get<Session>() } }

    /**
     * Reads session, so the Session is resolved from scope at inflate time rather than in
     * onViewCreated.
     */
    private fun bindRootView(rootView: View) {
        rootView.setBackgroundColor(getThemeColor(R.attr.colorSurface900))
        rootView.findViewById<View>(R.id.welcomePlaceHolderBackground).visibility = View.GONE
        rootView.findViewById<ImageView>(R.id.welcomePlaceHolderIcon).visibility = View.GONE

        rootView.findViewById<ImageView>(R.id.welcomePlaceHolderTemp).apply {
            this.visibility = View.VISIBLE
            this.setImageResource(R.drawable.devices_illustration)
        }

        // A null user or a false result both take the else branch. In both branches the user's
        // name is passed as the format argument of the title string.
        if (session.user?.hasMobileSignUpOrigin() == true) {
            rootView.findViewById<TextView>(R.id.welcomeTitle).text =
                resources.getString(R.string.welcomescreen_title, session.user?.name)
            rootView.findViewById<TextView>(R.id.welcomeDescription).text =
                resources.getString(R.string.welcomescreen_description)
        } else {
            rootView.findViewById<TextView>(R.id.welcomeTitle).text =
                resources.getString(R.string.welcomescreen_seconddevice_title, session.user?.name)
            rootView.findViewById<TextView>(R.id.welcomeDescription).text =
                resources.getString(R.string.welcomescreen_seconddevice_description)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        inflater.inflate(R.layout.welcome_on_board_content, container, false).also { bindRootView(it) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Requesting a new inset dispatch makes the listener receive insets. Only the top inset is
        // applied as padding; the other sides are set to zero.
        ViewCompat.requestApplyInsets(view)
        view.setOnApplyWindowInsetsListener { _, insets ->
            view.setPadding(0, insets.systemWindowInsetTop, 0, 0)
            insets
        }
    }
}
