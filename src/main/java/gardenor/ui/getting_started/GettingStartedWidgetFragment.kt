/*
 * A getting-started screen for a single step. Its main button marks the CREATE_ACCOUNT flow
 * complete and leaves the screen through a back press. A video placeholder shows a title and a
 * thumbnail, and its play button opens ExoPlayerActivity with a slide-up animation. The close
 * badge also goes back, but it leaves the flow incomplete.
 */
package gardenor.ui.getting_started

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView

import gardenor.R
import gardenor.di.android.inject
import gardenor.ui.BaseFragment
import gardenor.ui.player.ExoPlayerActivity
import gardenor.utils.ImageLoader
import gardenor.widget.CompositeBadgeView

class GettingStartedWidgetFragment : BaseFragment() {

    private val stateManagerLazy = inject<GettingStartedStateManager>()
    /**
     * Despite its name, this delegate yields the GettingStartedStateManager resolved by inject.
     */
    private val updateAccessibilityAlert by stateManagerLazy

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.getting_started_widget_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<Button>(R.id.gsWidgetButton).setOnClickListener {
            // The flow is completed before the back press so the state is recorded even though the
            // screen then closes.
            updateAccessibilityAlert.completeFlow(GettingStartedStateManager.Flow.CREATE_ACCOUNT)
            requireActivity().onBackPressed()
        }

        // Inside apply, findViewById searches only this placeholder's subtree. Inside apply,
        // resources would also resolve to the View's, so the fragment is named explicitly.
        view.findViewById<View>(R.id.video_layout)
            .apply {

                findViewById<TextView>(R.id.placeHolderTitle).text =
                    this@GettingStartedWidgetFragment.resources.getString(R.string.videotitle_android_saveaccount)

                findViewById<ImageButton>(R.id.placeHolderPlay)
                    .setOnClickListener {
                        ExoPlayerActivity.start(
                            requireActivity(),
                            this@GettingStartedWidgetFragment.resources
                                .getString(R.string.video_videotitle_android_saveaccount)
                        )
                        // This call is made right after starting the player so that the player
                        // slides up while this screen stays in place.
                        requireActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.stay)
                    }

                // The thumbnail is loaded from a drawable into the placeholder's background image,
                // with the loader tied to this fragment.
                ImageLoader(fragment = this@GettingStartedWidgetFragment).loadResource(
                    R.drawable.player_thumbnail_password_android, findViewById(R.id.placeHolderBackground)
                )
            }

        // Unlike the main button, this does not call completeFlow, so the flow stays open.
        view.findViewById<CompositeBadgeView>(R.id.gsWidgetClose).setOnClickListener {
            requireActivity().onBackPressed()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
