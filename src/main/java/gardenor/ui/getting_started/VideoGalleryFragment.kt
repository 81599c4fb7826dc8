/*
 * Builds a "getting started" screen of tutorial videos split into Android, browser extension and
 * iOS sections, showing only the videos whose features the ModularizationManager reports as
 * present. Each time the view is created, the three lists are cleared, refilled by
 * loadGalleryItems from the manager's flags, and then read by populateGalleries. populateGalleries
 * inflates one placeholder card per entry, separated by spacers, and hides a whole section when
 * its list is empty. Tapping a card's play button passes that entry's videoId to openPlayer, which
 * launches the player activity with a slide-up transition.
 */
package gardenor.ui.getting_started

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Space
import android.widget.TextView

import org.koin.core.scope.Scope

import gardenor.R
import gardenor.di.android.scopeOf
import gardenor.ui.BaseFragment
import gardenor.ui.ModularizationManager
import gardenor.ui.getting_started.model.VideoGallery
import gardenor.ui.player.ExoPlayerActivity
import gardenor.utils.ImageLoader
import gardenor.view.gone

class VideoGalleryFragment : BaseFragment() {

    /**
     * The scope is resolved once, when the fragment object is constructed, but the manager lookup
     * is deferred until the first read, which happens in loadGalleryItems.
     */
    private val modularizationManager: ModularizationManager by run {
        val scope: Scope = scopeOf()
        lazy { scope.get<ModularizationManager>(ModularizationManager::class, null, null) }
    }

    /**
     * The three lists are filled anew on each view creation and are read both while building the
     * cards and later by the click listeners.
     */
    private val androidVideos = ArrayList<VideoGallery>()
    private val iosVideos = ArrayList<VideoGallery>()
    private val extensionVideos = ArrayList<VideoGallery>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.video_gallery_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A fragment instance can outlive its view, for example on the back stack, so
        // onViewCreated may run again on the same object; without these clears every video would
        // appear twice on the second pass.
        androidVideos.clear()
        iosVideos.clear()
        extensionVideos.clear()
        // Loading must come before populating, because populateGalleries only reads the lists and
        // never fills them.
        loadGalleryItems()
        populateGalleries()
    }

    private fun loadGalleryItems() {
        // The Android section gets one video when the password feature is present and a second
        // when the alias feature is present as well; without the password feature it stays empty
        // and is hidden.
        if (modularizationManager.hasPwdManager) {
            androidVideos.add(VideoGallery(resources.getString(R.string.videotitle_android_saveaccount), R.drawable.player_thumbnail_password_android, resources.getString(R.string.video_videotitle_android_saveaccount)))
            if (modularizationManager.hasAliasManager) {
                androidVideos.add(VideoGallery(resources.getString(R.string.videotitle_android_strongaccount), R.drawable.player_thumbnail_password_android, resources.getString(R.string.video_videotitle_android_strongaccount)))
            }
        }
        // iOS gets three videos with the password feature and a fourth only when the alias feature
        // is also present.
        if (modularizationManager.hasPwdManager) {
            iosVideos.add(VideoGallery(resources.getString(R.string.videotitle_ios_getstarted), R.drawable.player_thumbnail_password_ios, resources.getString(R.string.video_videotitle_ios_getstarted)))
            iosVideos.add(VideoGallery(resources.getString(R.string.videotitle_ios_saveaccount_beforeios12), R.drawable.player_thumbnail_password_ios, resources.getString(R.string.video_videotitle_ios_saveaccount_beforeios12)))
            iosVideos.add(VideoGallery(resources.getString(R.string.videotitle_ios_saveaccount_afterios12), R.drawable.player_thumbnail_password_ios, resources.getString(R.string.video_videotitle_ios_saveaccount_afterios12)))
            if (modularizationManager.hasAliasManager) {
                iosVideos.add(VideoGallery(resources.getString(R.string.videotitle_ios_strongaccount), R.drawable.player_thumbnail_password_ios, resources.getString(R.string.video_videotitle_ios_strongaccount)))
            }
        }
        // The extension list collects from several independent flags; for example, password plus
        // alias gives 3 + 1 = 4 entries, and adding the filter and data features brings it to 6.
        if (modularizationManager.hasPwdManager) {
            extensionVideos.add(VideoGallery(resources.getString(R.string.videotitle_extension_saveaccount), R.drawable.player_thumbnail_password_ext, resources.getString(R.string.video_videotitle_extension_saveaccount)))
            extensionVideos.add(VideoGallery(resources.getString(R.string.videotitle_extension_retrieveaccount), R.drawable.player_thumbnail_password_ext, resources.getString(R.string.video_videotitle_extension_retrieveaccount)))
            if (modularizationManager.hasAliasManager) {
                extensionVideos.add(VideoGallery(resources.getString(R.string.videotitle_extension_strongaccount), R.drawable.player_thumbnail_password_ext, resources.getString(R.string.video_videotitle_extension_strongaccount)))
            }
        }
        // The alias-generation video does not depend on the password feature, so with only the
        // alias flag set, extension holds one video while the Android and iOS sections are hidden.
        if (modularizationManager.hasAliasManager) {
            extensionVideos.add(VideoGallery(resources.getString(R.string.videotitle_extension_generatealias), R.drawable.player_thumbnail_alias_ext, resources.getString(R.string.video_videotitle_extension_generatealias)))
        }
        if (modularizationManager.hasFilterManager) {
            extensionVideos.add(VideoGallery(resources.getString(R.string.videotitle_extension_blocktrackers), R.drawable.player_thumbnail_tracker_ext, resources.getString(R.string.video_videotitle_extension_blocktrackers)))
        }
        if (modularizationManager.hasDataManager) {
            extensionVideos.add(VideoGallery(resources.getString(R.string.videotitle_extension_collectdata), R.drawable.player_thumbnail_data_ext, resources.getString(R.string.video_videotitle_extension_collectdata)))
        }
    }

    private fun populateGalleries() {
        // A single inflater and a single margin value are reused for every card and spacer in all
        // three sections.
        val vi = requireContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val marginStandardInPixels = resources.getDimensionPixelSize(R.dimen.margin_standard)

        // An empty list hides the entire section, heading included, rather than leaving an empty
        // container.
        if (androidVideos.isEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.videoGalleryAndroidSection).gone()
        } else {
            for (i in 0 until androidVideos.size) {
                // Inflating with a null root means layout_ attributes on the placeholder's root
                // element are ignored, so addView gives the card the container's default
                // LinearLayout params.
                val v = vi.inflate(R.layout.video_placeholder, null)
                ImageLoader(this)
                    .loadResource(androidVideos[i].thumbnail, v.findViewById<ImageView>(R.id.placeHolderBackground))
                v.findViewById<TextView>(R.id.placeHolderTitle).text = androidVideos[i].title
                // The listener captures the index and reads the list only when tapped, so it
                // relies on the list staying unchanged while these cards are on screen.
                v.findViewById<ImageButton>(R.id.placeHolderPlay).setOnClickListener {
                    openPlayer(androidVideos[i].videoId)
                }
                requireView().findViewById<LinearLayout>(R.id.videoGalleryAndroidContainer).addView(v)
                // Spacer between consecutive videos
                if (i < androidVideos.size - 1) {
                    // The Space has no content, so only its bottom margin creates the gap. Three
                    // videos produce two spacers, since none is added after the last card.
                    val space = Space(requireContext()).apply {
                        val layoutParams = LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT)
                        layoutParams.bottomMargin = marginStandardInPixels
                        setLayoutParams(layoutParams)
                    }
                    requireView().findViewById<LinearLayout>(R.id.videoGalleryAndroidContainer).addView(space)
                }
            }
        }

        if (extensionVideos.isEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.videoGalleryExtSection).gone()
        } else {
            // This follows the same card-and-spacer pattern as the Android section, but targets
            // the extension container.
            for (i in 0 until extensionVideos.size) {
                val v = vi.inflate(R.layout.video_placeholder, null)
                ImageLoader(this)
                    .loadResource(extensionVideos[i].thumbnail, v.findViewById<ImageView>(R.id.placeHolderBackground))
                v.findViewById<TextView>(R.id.placeHolderTitle).text = extensionVideos[i].title
                v.findViewById<ImageButton>(R.id.placeHolderPlay).setOnClickListener {
                    openPlayer(extensionVideos[i].videoId)
                }
                requireView().findViewById<LinearLayout>(R.id.videoGalleryExtContainer).addView(v)
                if (i < extensionVideos.size - 1) {
                    val space = Space(requireContext()).apply {
                        val layoutParams = LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT)
                        layoutParams.bottomMargin = marginStandardInPixels
                        setLayoutParams(layoutParams)
                    }
                    requireView().findViewById<LinearLayout>(R.id.videoGalleryExtContainer).addView(space)
                }
            }
        }

        if (iosVideos.isEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.videoGalleryIosSection).gone()
        } else {
            // iOS cards are added last, using the same pattern, into their own container.
            for (i in 0 until iosVideos.size) {
                val v = vi.inflate(R.layout.video_placeholder, null)
                ImageLoader(this)
                    .loadResource(iosVideos[i].thumbnail, v.findViewById<ImageView>(R.id.placeHolderBackground))
                v.findViewById<TextView>(R.id.placeHolderTitle).text = iosVideos[i].title
                v.findViewById<ImageButton>(R.id.placeHolderPlay).setOnClickListener {
                    openPlayer(iosVideos[i].videoId)
                }
                requireView().findViewById<LinearLayout>(R.id.videoGalleryIosContainer).addView(v)
                if (i < iosVideos.size - 1) {
                    val space = Space(requireContext()).apply {
                        val layoutParams = LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT)
                        layoutParams.bottomMargin = marginStandardInPixels
                        setLayoutParams(layoutParams)
                    }
                    requireView().findViewById<LinearLayout>(R.id.videoGalleryIosContainer).addView(space)
                }
            }
        }
    }

    private fun openPlayer(videoId: String) {
        // overridePendingTransition must be called right after the activity is started so that the
        // slide-in animation applies to this transition instead of the default one.
        ExoPlayerActivity.start(requireActivity(), videoId)
        requireActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.stay)
    }
}
