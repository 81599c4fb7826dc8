/*
 * Renders one onboarding page for aliases: the shared welcome layout gets the alias title and
 * icon, and its look is then chosen from the session user. A user whose sign-up origin is mobile
 * gets alias-coloured background, circle, text and icon tint plus the main description. Anyone
 * else, including no user at all, gets a neutral surface page with the second-device description
 * and only the icon tinted in the alias colour. Every view lookup goes through findCachedViewById,
 * whose cache onDestroyView empties.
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

class WelcomeOnBoardAliasFragment : BaseFragment() {

    /**
     * Resolved lazily from the scope, so the lookup first happens inside onViewCreated.
     */
    private val session by scopeOf().inject<Session>()
    /**
     * Null until the first lookup creates it; holds views of the current view hierarchy only.
     */
    private var viewCache: HashMap<Int, View?>? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.welcome_on_board_content, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The inset pass requested here runs on a later layout, by which time the listener below
        // is installed.
        ViewCompat.requestApplyInsets(view)
        view.setOnApplyWindowInsetsListener { _, insets ->
            view.setPadding(0, insets.systemWindowInsetTop, 0, 0)
            // Returned unconsumed so child views still receive the same insets.
            insets
        }
        (findCachedViewById(R.id.welcomeTitle) as TextView).text =
            resources.getString(R.string.welcome_aliasmanager_title)
        (findCachedViewById(R.id.welcomePlaceHolderIcon) as ImageView).setImageResource(R.drawable.ic_alias)

        val user = session.user
        // A null user takes the else branch, as does a user without mobile sign-up origin.
        if (user != null && user.hasMobileSignUpOrigin()) {
            view.setBackgroundColor(getThemeColor(R.attr.colorAliasMain))
            (findCachedViewById(R.id.welcomeDescription) as TextView).text =
                resources.getString(R.string.welcome_aliasmanager_description)
            // The !! throws if the inflated layout has no view with this id.
            findCachedViewById(R.id.welcomePlaceHolderBackground)!!.background =
                requireContext().getDrawable(R.drawable.circle_alias)

            (findCachedViewById(R.id.welcomeTitle) as TextView)
                .setTextColor(getThemeColor(R.attr.colorOnAliasDefaultHigh))
            (findCachedViewById(R.id.welcomeDescription) as TextView)
                .setTextColor(getThemeColor(R.attr.colorOnAliasDefaultHigh))
            (findCachedViewById(R.id.welcomePlaceHolderIcon) as ImageView)
                .setImageTintColor(getThemeColor(R.attr.colorOnAliasDefaultHigh))

        } else {
            view.setBackgroundColor(getThemeColor(R.attr.colorSurface900))
            (findCachedViewById(R.id.welcomeTitle) as TextView)
                .setTextColor(getThemeColor(R.attr.colorOnSurface900DefaultHigh))
            (findCachedViewById(R.id.welcomeDescription) as TextView).text =
                resources.getString(R.string.welcome_seconddevice_aliasmanager_description)
            findCachedViewById(R.id.welcomePlaceHolderBackground)!!.background =
                requireContext().getDrawable(R.drawable.circle_surface800)

            (findCachedViewById(R.id.welcomeDescription) as TextView)
                .setTextColor(getThemeColor(R.attr.colorOnSurface900DefaultHigh))
            (findCachedViewById(R.id.welcomePlaceHolderIcon) as ImageView)
                .setImageTintColor(getThemeColor(R.attr.colorAliasMain))
        }
    }

    fun clearViewCache() {
        viewCache?.clear()
    }

    /**
     * A miss for welcomeTitle calls findViewById once and stores the result, so a second call
     * returns the stored view; if the view is null or the id is absent, nothing is stored and the
     * next call searches again.
     */
    fun findCachedViewById(id: Int): View? {
        val myCache = viewCache ?: HashMap<Int, View?>().also { m ->
            viewCache = m
        }
        return myCache[id] ?: (view?.findViewById<View>(id)?.also { v ->
            myCache[id] = v
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Emptied after the view is destroyed so a recreated view is never served references from
        // the old hierarchy.
        clearViewCache()
    }
}
