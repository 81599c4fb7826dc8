/*
 * Full-screen activity that plays an HLS stream whose URL arrives as an intent extra, and finishes
 * when that URL is missing or empty or when playback ends. The player and its track selector are
 * built in onStart, and again in onResume on API 23 and below. They are released in onPause or
 * onStop depending on API level, and the selector's parameters are kept in trackParameters so
 * track choices survive a rebuild. A content observer on system settings is registered in onStart
 * and removed in onStop, and volume changes it reports update the mute icon and flag. Player state
 * callbacks drive the loading indicator, the controller and unmuting.
 */
package gardenor.ui.player

import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.MappingTrackSelector
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.android.exoplayer2.ui.TrackSelectionView
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import kotlinx.android.synthetic.main.exo_player_activity.*
import gardenor.R
import gardenor.utils.toUri

class ExoPlayerActivity : AppCompatActivity(),
    Player.EventListener,
    VolumeContentObserver.OnAudioVolumeChangedListener {

    private var player: SimpleExoPlayer? = null
    /**
     * Tracks whether the music stream counts as muted; set from the volume level and flipped by
     * the sound button.
     */
    private var muted = false
    private lateinit var audioManager: AudioManager
    private lateinit var volumeObserver: VolumeContentObserver
    private var trackSelector: DefaultTrackSelector? = null
    /**
     * Outlives releasePlayer so a rebuilt selector starts with the same choices; begins as default
     * parameters built in onCreate.
     */
    private var trackParameters: DefaultTrackSelector.Parameters? = null
    private var lastTrackGroups: TrackGroupArray? = null

    /**
     * Read from the launching intent on first access only; later accesses reuse that value.
     */
    private val urlLazy by lazy { readUrl(intent) }

    private val url: String?
        get() = urlLazy

    public override fun onAudioVolumeChanged(currentVolume: Int) {
        // change icon based on the system volume
        updateSoundIcon(currentVolume)
    }

    /**
     * Zero volume counts as muted, so the icon and flag follow volume changes made outside this
     * screen too, e.g. volume 0 shows ic_sound_off.
     */
    private fun updateSoundIcon(currentVolume: Int) {
        if (currentVolume > 0) {
            muted = false
            soundExoPlayer.setImageResource(R.drawable.ic_sound_on)
        } else {
            muted = true
            soundExoPlayer.setImageResource(R.drawable.ic_sound_off)
        }
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.stay, R.anim.slide_out_down)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        audioManager = getSystemService(AUDIO_SERVICE) as AudioManager
        // Handler() binds to the current thread's looper, the main thread here, for the observer's
        // callbacks.
        volumeObserver = VolumeContentObserver(this, Handler(), this)

        //Hides system UI elements
        hideSystemUi()
        // Must run before the synthetic view properties below are used, since they resolve from
        // this layout.
        setContentView(R.layout.exo_player_activity)
        closeExoPlayer.setOnClickListener { finish() }
        // Sets the icon from the current music volume before any observer callback arrives.
        updateSoundIcon(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC))
        soundExoPlayer.setOnClickListener { toggleSound() }
        exoPlayerSubtitle.setOnClickListener {
            // Does nothing before tracks are mapped or after release, when the selector or its
            // mapped info is null.
            trackSelector?.currentMappedTrackInfo?.let {
                // Adaptive selections for a video renderer, or for an audio renderer when there are no video tracks
                val rendererType = it.getRendererType(2)
                val allowAdaptiveSelections =
                    rendererType == C.TRACK_TYPE_VIDEO || rendererType == C.TRACK_TYPE_AUDIO &&
                            it.getTypeSupport(C.TRACK_TYPE_VIDEO) == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_NO_TRACKS
                val trackSelectionDialog = TrackSelectionView.getDialog(
                    this,
                    resources.getString(R.string.videoplayer_closecaption_title),
                    trackSelector, 2
                )
                // Reapplies immersive mode when the dialog closes, in case the system bars came
                // back while it was open.
                trackSelectionDialog.first.setOnDismissListener { hideSystemUi() }
                trackSelectionDialog.second.setShowDisableOption(true)
                trackSelectionDialog.second.setAllowAdaptiveSelections(allowAdaptiveSelections)
                trackSelectionDialog.first.show()
            }
        }


        trackParameters = DefaultTrackSelector.ParametersBuilder().build()
    }

    public override fun onPause() {
        super.onPause()
        // On API 23 and below the player is released on pause and rebuilt on resume; above that,
        // onStart and onStop own its lifetime.
        if (Util.SDK_INT <= 23) {
            releasePlayer()
        }
    }

    public override fun onResume() {
        super.onResume()
        if (Util.SDK_INT <= 23 && player == null) {
            initializePlayer()
        }
    }

    public override fun onStart() {
        super.onStart()

        // Watches system settings URIs, descendants included, through volumeObserver, which was
        // given this activity as its listener; paired with the unregister in onStop.
        contentResolver.registerContentObserver(Settings.System.CONTENT_URI, true, volumeObserver)

        // Runs on every start; on API 23 and below onResume then skips, because player is already
        // set.
        initializePlayer()
    }

    private fun initializePlayer() {
        val file = url
        // A missing or empty URL closes the activity without building a player.
        if (file == null || file.isEmpty()) {
            finish()
            return
        }
        val videoTrackSelectionFactory = AdaptiveTrackSelection.Factory(DefaultBandwidthMeter())
        // Reapplying the saved parameters keeps track choices across release and rebuild.
        trackSelector = DefaultTrackSelector(videoTrackSelectionFactory).apply {
            setParameters(trackParameters)
        }
        player = ExoPlayerFactory.newSimpleInstance(
            DefaultRenderersFactory(this),
            trackSelector,
            DefaultLoadControl()
        )

        video_view.player = player
        // The controller stays hidden until the player reports STATE_READY.
        video_view.useController = false
        // Clears any forced disable, so the time bar follows the enabled state the player view
        // asks for.
        exo_progress.setForceDisabled(false)

        val bandwidthMeter = DefaultBandwidthMeter()
        val dataSourceFactory = DefaultDataSourceFactory(
            this,
            Util.getUserAgent(this, resources.getString(R.string.app_name)),
            bandwidthMeter
        )
        val mediaSource = HlsMediaSource.Factory(dataSourceFactory).apply {
            // Lets preparation use the formats the playlist declares instead of loading media
            // chunks first.
            setAllowChunklessPreparation(true)
        }.createMediaSource(url?.toUri())
        player?.playWhenReady = true
        // The listener is attached before prepare, so state changes during preparation reach
        // onPlayerStateChanged.
        player?.addListener(this)
        player?.prepare(mediaSource)
    }

    public override fun onStop() {
        super.onStop()
        // Unregistered on every API level, matching the register in onStart.
        contentResolver.unregisterContentObserver(volumeObserver)
        if (Util.SDK_INT > 23) {
            releasePlayer()
        }
    }

    /**
     * Saves the selector's live parameters before dropping it, so the next initializePlayer
     * restores them; does nothing if no player exists.
     */
    private fun releasePlayer() {
        if (player != null) {
            trackSelector?.let {
                trackParameters = it.parameters
            }
            player?.release()
            player = null
            trackSelector = null

        }
    }

    private fun hideSystemUi() {
        // Sticky immersive flags hide the status and navigation bars while the layout extends
        // beneath them; a swipe shows them only for a moment.
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
    }

    override fun onTracksChanged(
        trackGroups: TrackGroupArray?,
        trackSelections: TrackSelectionArray?
    ) {
        if (trackGroups != lastTrackGroups) {
            lastTrackGroups = trackGroups
        }
    }

    override fun onLoadingChanged(isLoading: Boolean) {

    }

    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        when (playbackState) {
            // Reaching the end of the stream closes the player screen.
            Player.STATE_ENDED -> finish()
            Player.STATE_READY -> {
                // Each time playback becomes ready, including after buffering, the music stream is
                // unmuted.
                unmuteAudio()
                loading.visibility = View.GONE
                video_view.useController = true
                video_view?.showController()
            }
            Player.STATE_BUFFERING -> {
                loading.visibility = View.VISIBLE
            }
            else -> {
            }
        }
    }

    override fun onRepeatModeChanged(repeatMode: Int) {

    }

    override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {

    }

    override fun onPlayerError(error: ExoPlaybackException?) {

    }

    override fun onPositionDiscontinuity(reason: Int) {

    }

    override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters?) {

    }

    override fun onSeekProcessed() {}
    override fun onTimelineChanged(timeline: Timeline?, manifest: Any?, reason: Int) {}

    /**
     * Mutes or unmutes the device's music stream, not just this player; the flag flips after the
     * call, so muted=true leads to an unmute.
     */
    private fun toggleSound() {
        if (muted) {
            soundExoPlayer.setImageResource(R.drawable.ic_sound_on)
            unmuteAudio()
        } else {
            soundExoPlayer.setImageResource(R.drawable.ic_sound_off)
            muteAudio()
        }

        muted = !muted
    }

    private fun muteAudio() {
        // ADJUST_MUTE is available from API 23; older versions fall back to the deprecated
        // per-stream mute.
        if (Build.VERSION.SDK_INT >= 23) {
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_MUTE, 0)
        } else {
            @Suppress("DEPRECATION")
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true)
        }
    }

    private fun unmuteAudio() {
        // Mirrors muteAudio's API split, using ADJUST_UNMUTE or clearing the per-stream mute.
        if (Build.VERSION.SDK_INT >= 23) {
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_UNMUTE, 0)
        } else {
            @Suppress("DEPRECATION")
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false)
        }
    }

    companion object {
        private const val URL = "url"

        private fun readUrl(intent: Intent) = intent.getStringExtra(URL)

        private fun writeUrl(intent: Intent, url: String?) {
            intent.putExtra(URL, url)
        }

        /**
         * Stores the URL under the extra key that readUrl reads, so url finds it when first
         * accessed.
         */
        fun start(context: Context, url: String) {
            val intent = Intent(context, ExoPlayerActivity::class.java)
            writeUrl(intent, url)
            context.startActivity(intent)
        }
    }
}
