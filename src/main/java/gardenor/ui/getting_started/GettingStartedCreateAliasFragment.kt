/*
 * Shows the create-alias screen: a button that opens a web page and closes the hosting activity, a
 * video placeholder with title, thumbnail and play button, and a close badge that acts like
 * pressing back. All wiring happens in onViewCreated, once the layout from onCreateView exists,
 * and each view is looked up through requireView.
 */
package gardenor.ui.getting_started

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import gardenor.R
import gardenor.ui.BaseFragment
import gardenor.ui.player.ExoPlayerActivity
import gardenor.utils.ImageLoader
import gardenor.widget.CompositeBadgeView

class GettingStartedCreateAliasFragment : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.getting_started_create_alias_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<Button>(R.id.gtCreateAliasButton).setOnClickListener {
            val uri = Uri.parse("https://www.mobilemarketer.com/signup/")
            startActivity(Intent(Intent.ACTION_VIEW, uri))
            // finish runs right after startActivity, so leaving the browser does not return to
            // this screen.
            requireActivity().finish()
        }

        val layoutVideo = requireView().findViewById<View>(R.id.video_layout)
        layoutVideo.findViewById<TextView>(R.id.placeHolderTitle)
            .apply { setText(R.string.videotitle_android_strongaccount)}
        // Play opens ExoPlayerActivity with the video string resource and swaps the default
        // transition for the slide_in_up and stay animations.
        layoutVideo.findViewById<ImageButton>(R.id.placeHolderPlay)
            .apply { setOnClickListener {  ExoPlayerActivity.start(requireActivity(), resources.getString(R.string.video_videotitle_android_strongaccount)); requireActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.stay) } }

        // The thumbnail is a local drawable loaded into the placeholder background.
        ImageLoader(this).loadResource(R.drawable.player_thumbnail_alias_android, layoutVideo.findViewById<ImageView>(R.id.placeHolderBackground))

        // Close goes through the activity's back handling instead of finishing it directly.
        requireView().findViewById<CompositeBadgeView>(R.id.gtCreateAliasClose).setOnClickListener {
            requireActivity().onBackPressed()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
